package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Online rent collection agreement of the account (one row); status is its state on the server.
 */
@Table(name = "T_ONLINEPAYINFO")
public class OnlinePayInfo implements Serializable {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "Status")
    private int status;
}
