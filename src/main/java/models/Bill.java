/*
 * Plain holder of four price strings, with no Gson annotations.
 */
package models;

import java.io.Serializable;

public class Bill implements Serializable {
    public String productPrice;
    public String postPrice;
    public String discount;
    public String finalPrice;
}
