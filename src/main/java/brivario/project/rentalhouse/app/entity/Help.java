/*
 * Help node parsed from JSON. It is either an article or a category whose articles sit in SubHelp,
 * and the tree can also be built by hand through addChild.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Help article, or a help category with its articles in SubHelp.
 */
public class Help extends EntityBase {

    private int HelpId;
    private int ParentId;
    private String Title;
    private String IconUrl;
    private String Url;
    private int Hot;
    /**
     * Null until a child is added or a list is set; callers reading it must allow for null.
     */
    private List<Help> SubHelp;

    public int getHelpId() {
        return HelpId;
    }

    public int getParentId() {
        return ParentId;
    }

    public String getTitle() {
        return Title;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public String getUrl() {
        return Url;
    }

    public int getHot() {
        return Hot;
    }

    /**
     * The only writable field besides SubHelp, so hotness can be changed after parsing.
     */
    public void setHot(int Hot) {
        this.Hot = Hot;
    }

    public List<Help> getSubHelp() {
        return SubHelp;
    }

    /**
     * Replaces the whole list; later addChild calls append to the list passed in here.
     */
    public void setSubHelp(List<Help> SubHelp) {
        this.SubHelp = SubHelp;
    }

    public void addChild(Help help) {
        // Made on the first add, so a node with no children keeps SubHelp null rather than an
        // empty list.
        if (SubHelp == null) {
            SubHelp = new ArrayList<>();
        }
        SubHelp.add(help);
    }
}
