/*
 * Holds the signed-in user's identity, permission flags and visit settings as a serializable
 * object, and converts to and from the library's User record. The User constructor and
 * getUserAccount mirror each other field by field, so a new field must be copied in both to
 * survive a round trip. The static getCurrentUser loads the stored User through a new
 * LocalDBConnection and wraps it. setCurrentUser converts this object back and stores it, and
 * deleteCurrentUser clears the stored users. Each of the three opens its own connection from the
 * given Context and keeps none of it.
 */
package com.galromex.epioneercrm.Domain.SYS;

import android.content.Context;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.control.settings.Setting;

import java.io.Serializable;

public class LoggedUser implements Serializable {
    public int UserID;
    public String Token;
    public String ArabicFullName;
    public String EnglishFullName;
    public String eMail;
    public String Mobile;
    public String ProfilePhotoURL;

    /**
     * Permission flags. This class only copies them and never reads them to allow or block
     * anything.
     */
    public boolean AddPartners;
    public boolean AddVisits;
    public boolean SupervisingVisits;

    public boolean AddSalesOrders;
    public boolean ManageDeliveryRequest;
    public boolean SupervisingDelivery;
    public boolean SupervisingSalesOrders;

    public boolean AddReceiptVouchers;
    public boolean AddPaymentVouchers;
    public boolean SupervisingVouchers;

    public boolean AddReturnOrders;
    public boolean SupervisingReturnOrders;

    public boolean SupervisingWarehouses;
    public boolean ViewingWarehouses;

    /**
     * Only MaxVisitDuration and StopAddVisitWhilePending pass to and from User. MainURL and
     * Language stay null after the User constructor, and getUserAccount drops them.
     */
    public Settings CurrentSettings;

    /**
     * CurrentSettings stays null here, so assign it before calling getUserAccount, which reads its
     * fields.
     */
    public LoggedUser(){}
    /**
     * Reads every field of currentUser, so the argument must be non-null. It builds a new Settings
     * rather than sharing the User's settings object.
     */
    public LoggedUser(User currentUser){
        this.UserID = currentUser.UserID;
        this.Token = currentUser.Token;
        this.ArabicFullName = currentUser.ArabicFullName;
        this.EnglishFullName = currentUser.EnglishFullName;
        this.eMail = currentUser.eMail;
        this.Mobile = currentUser.Mobile;
        this.ProfilePhotoURL = currentUser.ProfilePhotoURL;

        this.AddPartners = currentUser.AddPartners;
        this.AddVisits = currentUser.AddVisits;
        this.SupervisingVisits = currentUser.SupervisingVisits;
        this.AddSalesOrders = currentUser.AddSalesOrders;
        this.ManageDeliveryRequest = currentUser.ManageDeliveryRequest;
        this.SupervisingDelivery = currentUser.SupervisingDelivery;
        this.SupervisingSalesOrders = currentUser.SupervisingSalesOrders;
        this.AddReceiptVouchers = currentUser.AddReceiptVouchers;
        this.AddPaymentVouchers = currentUser.AddPaymentVouchers;
        this.SupervisingVouchers = currentUser.SupervisingVouchers;
        this.AddReturnOrders = currentUser.AddReturnOrders;
        this.SupervisingReturnOrders = currentUser.SupervisingReturnOrders;
        this.SupervisingWarehouses = currentUser.SupervisingWarehouses;
        this.ViewingWarehouses = currentUser.ViewingWarehouses;

        this.CurrentSettings = new Settings();
        this.CurrentSettings.MaxVisitDuration = currentUser.MaxVisitDuration;
        this.CurrentSettings.StopAddVisitWhilePending = currentUser.StopAddVisitWhilePending;
    }
    /**
     * Builds a new User, with a new Setting, from this object's fields. CurrentSettings must be
     * non-null.
     */
    public User getUserAccount(){
        User account = new User();
        account.UserID = this.UserID;
        account.Token = this.Token;
        account.ArabicFullName = this.ArabicFullName;
        account.EnglishFullName = this.EnglishFullName;
        account.eMail = this.eMail;
        account.Mobile = this.Mobile;
        account.ProfilePhotoURL = this.ProfilePhotoURL;
        account.AddPartners = this.AddPartners;
        account.AddVisits = this.AddVisits;
        account.SupervisingVisits = this.SupervisingVisits;
        account.AddSalesOrders = this.AddSalesOrders;
        account.ManageDeliveryRequest = this.ManageDeliveryRequest;
        account.SupervisingDelivery = this.SupervisingDelivery;
        account.SupervisingSalesOrders = this.SupervisingSalesOrders;
        account.AddReceiptVouchers = this.AddReceiptVouchers;
        account.AddPaymentVouchers = this.AddPaymentVouchers;
        account.SupervisingVouchers = this.SupervisingVouchers;
        account.AddReturnOrders = this.AddReturnOrders;
        account.SupervisingReturnOrders = this.SupervisingReturnOrders;
        account.SupervisingWarehouses = this.SupervisingWarehouses;
        account.ViewingWarehouses = this.ViewingWarehouses;
        account.CurrentSettings = new Setting();
        account.CurrentSettings.MaxVisitDuration = this.CurrentSettings.MaxVisitDuration;
        account.CurrentSettings.StopAddVisitWhilePending = this.CurrentSettings.StopAddVisitWhilePending;
        return account;
    }
    /**
     * The stored User is passed straight to the constructor, so it must be non-null. For example,
     * a stored UserID 5 comes back as a LoggedUser with UserID 5 and only the two visit settings
     * filled.
     */
    public static LoggedUser getCurrentUser(Context currentActivity){
        LocalDBConnection connection = new LocalDBConnection(currentActivity);
        return new LoggedUser(connection.getCurrentUser());
    }
    /**
     * Stores the result of getUserAccount, so only the fields copied there reach the local
     * database.
     */
    public void setCurrentUser(Context currentActivity){
        LocalDBConnection connection = new LocalDBConnection(currentActivity);
        connection.setCurrentUser(this.getUserAccount());
    }
    /**
     * Uses none of this object's fields and calls deleteUsers whichever user this object holds.
     */
    public void deleteCurrentUser(Context currentActivity){
        LocalDBConnection connection = new LocalDBConnection(currentActivity);
        connection.deleteUsers();
    }
}
