/*
 * Carries one ride order as strings. The constructor takes thirty-eight positional values and
 * keeps thirty of them, dropping the user's id, name, mobile number, email and token, the package
 * id, and the driver's mobile number and email. Each kept value is returned unchanged by its
 * getter. The order date-time is the only field that also has a setter.
 */
package com.renroto.user.Classes;

public class ListPojoOrders {
    /**
     * These fields are package-private, so classes in the same package can read and assign them
     * directly. Coordinates, distance, amount and payment values all stay text.
     */
    String orderid, pickupaddress, dropaddress, startlatitude, startlongitude, endlatitude, endlongitude,
            distance, amount, orderdatetime, driverid, drivername, driverimage, driverfirebasetoken, status,
            carimagename, category, subcategory, carname, carcolor, carno, carid, departtime, minute, otp,
            startstatus, canceltype, cash, wallet, promocode;

    /**
     * Every parameter is a String, so the compiler cannot catch two swapped arguments. Callers
     * must pass values in exactly this order, including the eight that are dropped.
     */
    public ListPojoOrders(String orderid, String userid, String pickupaddress, String dropaddress, String startlatitude, String startlongitude,
                          String endlatitude, String endlongitude, String distance, String amount, String orderdatetime, String username,
                          String usermobileno, String useremail, String userfirebasetoken, String packageid, String driverid, String drivername,
                          String driverimage, String drivermobileno, String driverfirebasetoken, String driveremail, String status,
                          String carimagename, String category, String subcategory, String carname, String carcolor, String carno,
                          String carid, String departtime, String minute, String otp, String startstatus, String canceltype, String cash,
                          String wallet, String promocode) {
        this.orderid = orderid;
        this.pickupaddress = pickupaddress;
        this.dropaddress = dropaddress;
        this.startlatitude = startlatitude;
        this.startlongitude = startlongitude;
        this.endlatitude = endlatitude;
        this.endlongitude = endlongitude;
        this.distance = distance;
        this.amount = amount;
        this.orderdatetime = orderdatetime;
        this.driverid = driverid;
        this.drivername = drivername;
        this.driverimage = driverimage;
        this.driverfirebasetoken = driverfirebasetoken;
        this.status = status;
        this.carimagename = carimagename;
        this.category = category;
        this.subcategory = subcategory;
        this.carname = carname;
        this.carcolor = carcolor;
        this.carno = carno;
        this.carid = carid;
        this.departtime = departtime;
        this.minute = minute;
        this.otp = otp;
        this.startstatus = startstatus;
        this.canceltype = canceltype;
        this.cash = cash;
        this.wallet = wallet;
        this.promocode = promocode;
    }

    public String getorderid() {
        return orderid;
    }

    public String getpickupaddress() {
        return pickupaddress;
    }

    public String getdropaddress() {
        return dropaddress;
    }

    /**
     * Returned as the text that was passed in, so a coordinate has to be parsed, for example with
     * Double.parseDouble, before it can be placed on a map.
     */
    public String getstartlatitude() {
        return startlatitude;
    }

    public String getstartlongitude() {
        return startlongitude;
    }

    public String getendlatitude() {
        return endlatitude;
    }

    public String getendlongitude() {
        return endlongitude;
    }

    /**
     * Distance and amount come back exactly as received; this class attaches no unit and does no
     * conversion.
     */
    public String getdistance() {
        return distance;
    }

    public String getamount() {
        return amount;
    }

    public String getorderdatetime() {
        return orderdatetime;
    }

    /**
     * Replaces the stored date-time after construction; no other field has a setter.
     */
    public void setorderdatetime(String orderdatetime) {
        this.orderdatetime = orderdatetime;
    }

    public String getdriverid() {
        return driverid;
    }

    public String getdrivername() {
        return drivername;
    }

    public String getdriverimage() {
        return driverimage;
    }

    public String getdriverfirebasetoken() {
        return driverfirebasetoken;
    }

    public String getstatus() {
        return status;
    }

    public String getcarimagename() {
        return carimagename;
    }

    public String getcategory() {
        return category;
    }

    public String getsubcategory() {
        return subcategory;
    }

    public String getcarname() {
        return carname;
    }

    public String getcarcolor() {
        return carcolor;
    }

    public String getcarno() {
        return carno;
    }

    public String getcarid() {
        return carid;
    }

    /**
     * Depart time and minute are kept as separate strings, and this class never combines them.
     */
    public String getdeparttime() {
        return departtime;
    }

    public String getminute() {
        return minute;
    }

    public String getotp() {
        return otp;
    }

    public String getStartstatus() {
        return startstatus;
    }

    public String getCanceltype() {
        return canceltype;
    }

    public String getCash() {
        return cash;
    }

    public String getWallet() {
        return wallet;
    }

    public String getPromocode() {
        return promocode;
    }
}
