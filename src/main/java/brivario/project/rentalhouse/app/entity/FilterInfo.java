/*
 * Option of a filter list: an int id the caller chooses by, a label to show and an optional
 * drawable.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Option of a filter list.
 */
public class FilterInfo extends EntityBase {

    private int filterId;
    private String filterName;
    /**
     * Boxed, so null means the option has no icon, which an int could not express.
     */
    private Integer drawableId;

    /**
     * No-arg form leaves the id at 0 and the name null, for callers that set them later.
     */
    public FilterInfo() {
    }

    public FilterInfo(int filterId, String filterName) {
        this.filterId = filterId;
        this.filterName = filterName;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public Integer getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }
}
