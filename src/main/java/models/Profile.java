/*
 * Holds a user's profile: identity, contact and address strings, a gender code, a birth date split
 * into year, month and day, and a national code. Gson fills it from JSON keys fixed by each
 * annotation, and the same annotations name the keys when a Profile is written back out. Accessors
 * are plain pass-throughs, and no field is validated or normalised here.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile implements Serializable {

  @SerializedName("UserId")
  public int userId;

  @SerializedName("Email")
  public String email;

  @SerializedName("Name")
  public String name;

  @SerializedName("Family")
  public String family;

  /**
   * An int code; this class attaches no meaning to its values.
   */
  @SerializedName("Gender")
  public int gender;

  @SerializedName("Address")
  public String address;

  @SerializedName("State")
  public String state;

  @SerializedName("City")
  public String city;

  @SerializedName("Phone")
  public String phone;

  @SerializedName("Mobile")
  public String mobile;

  /**
   * The JSON key here is "Pocode" while PaymentRecipient uses "PoCode"; Gson matches keys
   * case-sensitively, so each must stay as the server sends it.
   */
  @SerializedName("Pocode")
  public String poCode;

  /**
   * The birth date is three separate ints, each 0 when absent; nothing checks that together they
   * form a real date.
   */
  @SerializedName("Bdate_year")
  public int bDateYear;

  @SerializedName("Bdate_month")
  public int bDateMonth;

  @SerializedName("Bdate_day")
  public int bDateDay;

  /**
   * Starts non-null. Because Gson uses the no-argument constructor, this initializer survives when
   * the key is missing, though an explicit JSON null still overwrites it.
   */
  @SerializedName("NationalCode")
  public String nationalCode = "";

  public Profile() {
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getEmail() {
    return email;
  }

  public String getFamily() {
    return family;
  }

  public int getGender() {
    return gender;
  }

  public String getMobile() {
    return mobile;
  }

  public String getName() {
    return name;
  }

  public String getNationalCode() {
    return nationalCode;
  }

  public String getPhone() {
    return phone;
  }

  public String getPoCode() {
    return poCode;
  }

  public String getState() {
    return state;
  }

  public int getUserId() {
    return userId;
  }

  /**
   * The accessor names keep the lowercase b of the fields, as in getbDateDay, so any code looking
   * them up by name must use that spelling.
   */
  public int getbDateDay() {
    return bDateDay;
  }

  public int getbDateMonth() {
    return bDateMonth;
  }

  public int getbDateYear() {
    return bDateYear;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFamily(String family) {
    this.family = family;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNationalCode(String nationalCode) {
    this.nationalCode = nationalCode;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPoCode(String poCode) {
    this.poCode = poCode;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setbDateDay(int bDateDay) {
    this.bDateDay = bDateDay;
  }

  public void setbDateMonth(int bDateMonth) {
    this.bDateMonth = bDateMonth;
  }

  public void setbDateYear(int bDateYear) {
    this.bDateYear = bDateYear;
  }
}
