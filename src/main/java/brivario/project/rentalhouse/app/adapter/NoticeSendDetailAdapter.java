/*
 * Lists the recipients of a sent notice as house-room-tenant, each with a status label. Rows with
 * status 0 get a different colour and a visible send button. That button passes the view and the
 * NoticeSendTenant to ItemViewClick.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;

public class NoticeSendDetailAdapter extends CommonAdapter {
	/**
	 * Labels are picked by using getStatus() directly as an index, so only statuses 0 to 3 are
	 * valid and any other value throws ArrayIndexOutOfBoundsException.
	 */
	String[] sendStatus = {"发送失败","已送达","已阅读","手机短信发送"};

	@SuppressWarnings("unchecked")
	public NoticeSendDetailAdapter(Context context, List<NoticeSendTenant> data) {
		super(context, data, R.layout.item_notice_send_angin);
	}

	@Override
	public void convert(BaseViewHolder holder, Object item) {
		final NoticeSendTenant tenant = (NoticeSendTenant) item;
		holder.setText(R.id.tv_name,tenant.getHouseName()+"-"+tenant.getRoomName()+"-"+tenant.getTenantName());
		holder.setText(R.id.tv_status,sendStatus[tenant.getStatus()]);
		// Status 0 uses the Red1 colour and every other status uses text_state_color5.
		holder.setTextColor(R.id.tv_status,tenant.getStatus()==0?R.color.Red1:R.color.text_state_color5);
		holder.setVisible(R.id.tv_send,tenant.getStatus()==0);
		// The listener is attached even when the button is hidden, and the tenant is rebound on
		// each call, so a recycled row sends for its current tenant.
		holder.setOnClickListener(R.id.tv_send, new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (itemViewClick!=null)
					itemViewClick.viewOnclick(view,tenant);
			}
		});
	}

   ItemViewClick itemViewClick;

	public void setItemViewClick(ItemViewClick itemViewClick) {
		this.itemViewClick = itemViewClick;
	}

	public interface ItemViewClick{
		public void viewOnclick(View view, NoticeSendTenant tenant);
	}
	
}
