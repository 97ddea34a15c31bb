/*
 * Carries one shop product between screens as a Parcelable: writeToParcel flattens nine fields and
 * CREATOR rebuilds the object through the parcel constructor. Getters expose each field, and there
 * are no setters.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product of the shop; a Parcelable so the buy screen gets it as an extra.
 */
public class Product implements Parcelable {

    private int ProductId;
    private String ProductName;
    private String Description;
    private String PriceDescription;
    private double Price;
    private int GoldLimit;
    private String ImgUrl;
    private String H5Url;
    private int OnlinePay;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on only one side makes every later value come out wrong.
     */
    protected Product(Parcel in) {
        ProductId = in.readInt();
        ProductName = in.readString();
        Description = in.readString();
        PriceDescription = in.readString();
        Price = in.readDouble();
        GoldLimit = in.readInt();
        ImgUrl = in.readString();
        H5Url = in.readString();
        OnlinePay = in.readInt();
    }

    public int getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getDescription() {
        return Description;
    }

    public String getPriceDescription() {
        return PriceDescription;
    }

    public double getPrice() {
        return Price;
    }

    public int getGoldLimit() {
        return GoldLimit;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getH5Url() {
        return H5Url;
    }

    public int getOnlinePay() {
        return OnlinePay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must mirror the reads in the parcel constructor.
        dest.writeInt(ProductId);
        dest.writeString(ProductName);
        dest.writeString(Description);
        dest.writeString(PriceDescription);
        dest.writeDouble(Price);
        dest.writeInt(GoldLimit);
        dest.writeString(ImgUrl);
        dest.writeString(H5Url);
        dest.writeInt(OnlinePay);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Product from a parcel; newArray supplies
     * typed arrays of them.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
