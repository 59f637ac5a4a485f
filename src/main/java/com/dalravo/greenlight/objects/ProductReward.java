/*
 * Plain holder for a reward that can be redeemed with points, with its flags and ids kept as
 * strings. It has no Gson annotations, so field names map to JSON keys directly under Gson's
 * default naming. isNotAvailible parses three of those string flags, and getImage turns a relative
 * image path into a full URL.
 */
package com.dalravo.greenlight.objects;

public class ProductReward {



    private String reward_id;
    private String reward_item_id;
    private String disp_id;
    private String reward_title;
    private String description;
    private String points;
    private String actived;
    private String image;
    private String out_of_stock;
    /**
     * Defaults to "0" so isNotAvailible can parse it even when it is never set.
     */
    private String is_deleted = "0";
    /**
     * Set only through setOutStock and not derived from out_of_stock.
     */
    private boolean isOutStock = false;

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public boolean isOutStock() {
        return isOutStock;
    }

    public void setOutStock(boolean outStock) {
        isOutStock = outStock;
    }

    public String getReward_id() {
        return reward_id;
    }

    public String getReward_item_id() {
        return reward_item_id;
    }

    public void setReward_item_id(String reward_item_id) {
        this.reward_item_id = reward_item_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getDisp_id() {
        return disp_id;
    }

    public void setDisp_id(String disp_id) {
        this.disp_id = disp_id;
    }

    public String getReward_title() {
        return reward_title;
    }

    public void setReward_title(String reward_title) {
        this.reward_title = reward_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getActived() {
        return actived;
    }

    public String getOut_of_stock() {
        return out_of_stock;
    }

    public boolean isNotAvailible() {
        // Each flag is parsed with Integer.parseInt, so null or non-numeric text throws
        // NumberFormatException; out_of_stock and actived have no default. Evaluation stops at the
        // first true test: out_of_stock "1" returns true without parsing the rest. Values "0", "1"
        // and "0" return false.
        return Integer.parseInt(out_of_stock) == 1 || Integer.parseInt(actived) != 1||Integer.parseInt(is_deleted) == 1  ;

    }


    public void setOut_of_stock(String out_of_stock) {
        this.out_of_stock = out_of_stock;
    }

    public void setActived(String actived) {
        this.actived = actived;
    }

    public String getImage() {
        // Null gives an empty string; a value starting with "http" (which covers "https") is
        // returned unchanged; anything else is appended to a fixed base address.
        return image == null ? "" : image.startsWith("http") ? image : "https://app.example/" + image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
