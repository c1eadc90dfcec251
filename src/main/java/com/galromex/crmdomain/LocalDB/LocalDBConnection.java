/*
 * Keeps the app's local SQLite copy of the signed-in user, the settings, the product catalogue,
 * opening-quantity requests, orders and sampling inventories, and maps each table row to and from
 * the domain objects. The tables declare no keys, so writers keep rows unique in code. Single-row
 * tables are emptied before insert, a product is deleted by ID before it is rewritten, and order
 * or opening-quantity lines with the same product and unit are merged by summing quantities.
 * Readers rebuild nested objects by calling one another, so one product pulls in its photos,
 * units, unit prices and related products. Most methods take the helper's shared connection and
 * close it before returning, and the next call reopens it.
 */
package com.galromex.crmdomain.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.control.products.Accessory;
import com.galromex.crmdomain.control.products.Compatible;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductPhoto;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.control.products.ProductUnitPrice;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningItem;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderItem;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the platform creates the schema through onCreate on first use and
 * calls onUpgrade when the stored schema version is older than Version.
 */
public class LocalDBConnection extends SQLiteOpenHelper {
    /**
     * Raising this number makes the platform call onUpgrade on installed copies. That drops every
     * table and recreates it, so all locally saved users, settings, products, requests, orders and
     * inventories are lost on each schema change.
     */
    public static final int Version = 12;
    /**
     * File name of the database inside the app's private databases directory. Changing it starts
     * an empty database and leaves the old file where it was.
     */
    public static final String DBName = "galroMexCRM.db";
    /**
     * Kept for the domain constructors that take a Context, such as Product, ProductUnit,
     * ProductUnitPrice, OpeningQuantityRequest and SamplingInventory, when rows are turned back
     * into objects.
     */
    private Context mContext;

    /**
     * Opening is lazy: the helper creates or opens the file only on the first getReadableDatabase
     * or getWritableDatabase call, and onCreate or onUpgrade run at that moment.
     */
    public LocalDBConnection(Context context) {
        super(context, DBName, null, Version);
        mContext = context;
    }

    /**
     * Runs when the file has no schema yet, and again from onUpgrade after all tables are dropped.
     * No table declares a primary key or unique constraint, so one row per key is kept only by the
     * delete-before-insert and merge logic in the writer methods. Booleans are stored as INTEGER 0
     * or 1, and dates and coordinates as TEXT. DECIMAL(12, 6) columns get SQLite's numeric
     * affinity and are read back with getDouble.
     */
    public void onCreate(SQLiteDatabase db) {
        // Holds one row through setCurrentLanguage; getCurrentLanguage reads it apart from the
        // Language column in Settings.
        db.execSQL("create table IF NOT EXISTS LanguageSettings ( CurrentLanguage TEXT )");
        // One row for the signed-in user. Each permission flag column is INTEGER 1 or 0 and is
        // read back as true when it is greater than zero.
        db.execSQL("create table IF NOT EXISTS Users (UserID INTEGER ,Token TEXT, ArabicFullName TEXT , EnglishFullName TEXT ,eMail TEXT ,ProfilePhotoURL TEXT ,Mobile TEXT, AddVisits INTEGER, SupervisingVisits INTEGER, AddSalesOrders INTEGER, SupervisingSalesOrders INTEGER,ManageDeliveryRequest INTEGER,SupervisingDelivery INTEGER,AddReceiptVouchers INTEGER,AddPaymentVouchers INTEGER,SupervisingVouchers INTEGER,AddReturnOrders INTEGER,SupervisingReturnOrders INTEGER,SupervisingWarehouses INTEGER,ViewingWarehouses INTEGER)");
        // Single settings row. MaxVisitDuration and StopAddVisitWhilePending are overwritten from
        // the user's settings each time setCurrentUser runs.
        db.execSQL("create table IF NOT EXISTS Settings (MainURL TEXT, Language TEXT,MaxVisitDuration INTEGER, StopAddVisitWhilePending INTEGER)");

        // Catalogue rows, kept unique by ProductID in code only. IsAccessory decides whether a
        // product is loaded with its compatibles or with its accessories.
        db.execSQL("create table IF NOT EXISTS Products (ProductID INTEGER ,ProductCode TEXT ,"+
                "ArabicProductName TEXT,EnglishProductName TEXT,ArabicShortName TEXT,EnglishShortName TEXT," +
                "ArabicNotes TEXT,EnglishNotes TEXT,BrandID INTEGER,ArabicBrandName TEXT,EnglishBrandName TEXT , " +
                "VATGroupID  INTEGER, EnglishVATName TEXT ,ArabicVATName  TEXT ,VATRatio DECIMAL(12, 6),"+
                "IsAccessory INTEGER ,  CommonUse INTEGER)");

        //Products Photos table
        db.execSQL("create table IF NOT EXISTS ProductPhotos (ProductID INTEGER ,PhotoID INTEGER, PhotoURL TEXT)");

        //Product Accessories
        db.execSQL("create table IF NOT EXISTS ProductAccessories (ProductID INTEGER, AccessoryID INTEGER,SortIndex INTEGER)");

        //Product Compatibles
        db.execSQL("create table IF NOT EXISTS ProductCompatibles (ProductID INTEGER, CompatibleID INTEGER,SortIndex INTEGER)");

        //Product Units
        db.execSQL("create table IF NOT EXISTS ProductUnits (ProductID INTEGER, UnitID INTEGER, " +
                " ArabicUnitName TEXT, EnglishUnitName TEXT, BarCode TEXT," +
                " AlternateBarCode TEXT, RFIDCode TEXT," +
                " ConversionRatio DECIMAL(12, 6), MinimumQuantity DECIMAL(12, 6), NormalQuantity DECIMAL(12, 6), IsDefault INTEGER)");

        //Product Unit Prices
        db.execSQL("create table IF NOT EXISTS ProductUnitPrices (ProductID INTEGER, UnitID INTEGER, " +
                " PriceID INTEGER, " +
                " BranchID INTEGER, " +
                " ArabicPriceName TEXT, EnglishPriceName TEXT, Price DECIMAL(12, 6))");

        // Header of an opening-quantity request. getCurrentOpeningQuantityRequest reads only the
        // first row, and RequestID is assigned as the current maximum plus one.
        db.execSQL("create table IF NOT EXISTS OpeningQuantitiesRequests (RequestID INTEGER ,RequestDate TEXT,WarehouseID INTEGER,ArabicWarehouseName TEXT,EnglishWarehouseName TEXT)");
        // Request lines, one per RequestID, ProductID and UnitID as kept by
        // setOpeningQuantityRequestItem. Product and unit names and the image are copied in, so
        // the lines can be shown without joining the catalogue.
        db.execSQL("create table IF NOT EXISTS OpeningQuantitiesRequestsDetails (RequestID INTEGER ,ProductID INTEGER ,UnitID INTEGER ,ArabicProductName TEXT,EnglishProductName TEXT,ProductImage TEXT,ArabicUnitName TEXT,EnglishUnitName TEXT,Quantity DECIMAL(12, 6),UnitPrice DECIMAL(12, 6),LotNotes TEXT)");
        // Order headers. TypeID holds the Order.IsConfirmed flag as 1 or 0, and OrderID comes from
        // getNewOrderID.
        db.execSQL("create table IF NOT EXISTS OrdersRequests (OrderID INTEGER ,RequestDate TEXT,DeliveryDate TEXT,CustomerID INTEGER,PriceID INTEGER,BranchID INTEGER, ArabicCustomerName TEXT,EnglishCustomerName TEXT,WarehouseID INTEGER,ArabicWarehouseName TEXT,EnglishWarehouseName TEXT,ArabicAddress TEXT,EnglishAddress TEXT,Lng TEXT,Lat TEXT,TypeID INTEGER)");
        // Order lines store both the chosen unit and the product's default unit, each with its
        // quantity and price, plus the names, image, VAT and discount, so an order can be rebuilt
        // from this table alone.
        db.execSQL("create table IF NOT EXISTS OrdersRequestsDetails (OrderID INTEGER ,ProductID INTEGER ,ArabicProductName TEXT,EnglishProductName TEXT,ProductImage TEXT,DefaultUnitID INTEGER ,DefaultArabicUnitName TEXT,DefaultEnglishUnitName TEXT,DefaultQuantity DECIMAL(12, 6),DefaultUnitPrice DECIMAL(12, 6),UnitID INTEGER ,ArabicUnitName TEXT,EnglishUnitName TEXT,ConversionRatio DECIMAL(12, 6) ,Quantity DECIMAL(12, 6),UnitPrice DECIMAL(12, 6),VAT DECIMAL(12, 6),Discount DECIMAL(12, 6),Notes TEXT)");
        // Sampling inventory headers. IsCovered is a 1 or 0 flag, and InventoryID is the current
        // maximum plus one.
        db.execSQL("create table IF NOT EXISTS SamplingInventories (InventoryID INTEGER ,InventoryDate TEXT,PartnerID INTEGER, ArabicPartnerName TEXT,EnglishPartnerName TEXT,Lat TEXT,Lng TEXT,EmployeeID INTEGER,ArabicEmployeeName TEXT,EnglishEmployeeName TEXT,InventoryNotes TEXT,IsCovered INTEGER)");
        // Inventory lines, one per InventoryID and ProductID. In the total queries, IsExist 1
        // counts as found and 0 as missed.
        db.execSQL("create table IF NOT EXISTS SamplingInventoriesDetails (InventoryID INTEGER ,ProductID INTEGER, ArabicProductName TEXT,EnglishProductName TEXT,PhotoURL TEXT,IsExist INTEGER,EntryTypeID INTEGER)");
    }

    /**
     * Any version change discards all local data: every table is dropped and onCreate rebuilds the
     * empty schema. There is no per-version step, so oldVersion and newVersion are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table IF EXISTS LanguageSettings");
        db.execSQL("drop table IF EXISTS Users");
        db.execSQL("drop table IF EXISTS Settings");
        db.execSQL("drop table IF EXISTS OpeningQuantitiesRequests");
        db.execSQL("drop table IF EXISTS OpeningQuantitiesRequestsDetails");
        db.execSQL("drop table IF EXISTS OrdersRequests");
        db.execSQL("drop table IF EXISTS OrdersRequestsDetails");
        db.execSQL("drop table IF EXISTS SamplingInventories");
        db.execSQL("drop table IF EXISTS SamplingInventoriesDetails");


        // The catalogue tables are dropped as well, so the product tables are empty after an
        // upgrade.
        db.execSQL("drop table IF EXISTS Products");
        db.execSQL("drop table IF EXISTS ProductPhotos");
        db.execSQL("drop table IF EXISTS ProductAccessories");
        db.execSQL("drop table IF EXISTS ProductCompatibles");
        db.execSQL("drop table IF EXISTS ProductUnits");
        db.execSQL("drop table IF EXISTS ProductUnitPrices");

        // Recreates the tables on the same connection, inside the transaction the helper opened
        // around the upgrade.
        onCreate(db);
    }


    //Settings
    public void setCurrentLanguage(String Language) {
        // Clearing first keeps LanguageSettings at one row. deleteLanguageSettings leaves the
        // connection open, so the insert runs on the connection the helper already holds, and this
        // method does not close it either.
        deleteLanguageSettings();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CurrentLanguage", Language);
        db.insert("LanguageSettings", null, contentValues);
    }

    /**
     * Replaces the stored user with obj, then copies the visit-related settings from
     * obj.CurrentSettings into the settings row. obj.CurrentSettings must not be null; otherwise
     * reading its fields throws NullPointerException after the user row has already been written.
     */
    public void setCurrentUser(User obj) {
        // Empties Users first, so the table holds only this user and getCurrentUser reads it as
        // the first row.
        deleteUsers();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserID", obj.UserID);
        contentValues.put("Token", obj.Token);
        contentValues.put("ArabicFullName", obj.ArabicFullName);
        contentValues.put("EnglishFullName", obj.EnglishFullName);
        contentValues.put("Mobile", obj.Mobile);
        contentValues.put("eMail", obj.eMail);
        contentValues.put("ProfilePhotoURL", obj.ProfilePhotoURL);
        // Each permission flag is stored as 1 for true and 0 for false, matching the
        // greater-than-zero test in getCurrentUser.
        contentValues.put("AddVisits", obj.AddVisits ? 1 : 0);
        contentValues.put("SupervisingVisits", obj.SupervisingVisits ? 1 : 0);
        contentValues.put("AddSalesOrders", obj.AddSalesOrders ? 1 : 0);
        contentValues.put("SupervisingSalesOrders", obj.SupervisingSalesOrders ? 1 : 0);
        contentValues.put("ManageDeliveryRequest", obj.ManageDeliveryRequest ? 1 : 0);
        contentValues.put("SupervisingDelivery", obj.SupervisingDelivery ? 1 : 0);
        contentValues.put("AddPaymentVouchers", obj.AddPaymentVouchers ? 1 : 0);
        contentValues.put("AddReceiptVouchers", obj.AddReceiptVouchers ? 1 : 0);
        contentValues.put("SupervisingVouchers", obj.SupervisingVouchers ? 1 : 0);
        contentValues.put("AddReturnOrders", obj.AddReturnOrders ? 1 : 0);
        contentValues.put("SupervisingReturnOrders", obj.SupervisingReturnOrders ? 1 : 0);
        contentValues.put("SupervisingWarehouses", obj.SupervisingWarehouses ? 1 : 0);
        contentValues.put("ViewingWarehouses", obj.ViewingWarehouses ? 1 : 0);
        // insert reports a failure by returning -1 rather than by throwing.
        db.insert("Users", null, contentValues);


        // Read-modify-write: the current settings row is loaded so that MainURL and Language
        // survive, and only the two visit fields are taken from the user. Example: a stored
        // MainURL with MaxVisitDuration 30, and a user whose settings carry 45, leaves MainURL
        // unchanged and saves 45.
        Setting st = getCurrentSettings();
        st.StopAddVisitWhilePending = obj.CurrentSettings.StopAddVisitWhilePending;
        st.MaxVisitDuration = obj.CurrentSettings.MaxVisitDuration;
        setCurrentSettings(st);
        db.close();
    }

    /**
     * Replaces the single settings row with st. All four columns are written, so a field left null
     * or zero in st overwrites the stored value.
     */
    public void setCurrentSettings(Setting st) {
        deleteSettings();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("MainURL", st.MainURL);
        contentValues.put("Language", st.Language);
        contentValues.put("MaxVisitDuration", st.MaxVisitDuration);
        // Stored as 1 or 0; getCurrentSettings treats only exactly 1 as true.
        contentValues.put("StopAddVisitWhilePending", st.StopAddVisitWhilePending ? 1 : 0);
        db.insert("Settings", null, contentValues);
        db.close();
    }

    /**
     * Rewrites one product and its child rows. The product row and its photos, accessories and
     * compatibles are deleted first, then everything in product is inserted again. ProductUnits
     * and ProductUnitPrices are not deleted here; they are cleared only by deleteProductUnits and
     * deleteProductUnitPrices, which empty the whole tables. Each insert opens and closes the
     * connection on its own, with no surrounding transaction, so an exception partway leaves the
     * rows written so far.
     */
    public void setProduct(Product product) {
        deleteProduct(product.ProductID);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProductID", product.ProductID);
        contentValues.put("ProductCode", product.ProductCode);
        contentValues.put("ArabicProductName", product.ArabicProductName);
        contentValues.put("EnglishProductName", product.EnglishProductName);
        contentValues.put("ArabicShortName", product.ArabicShortName);
        contentValues.put("EnglishShortName", product.EnglishShortName);
        contentValues.put("ArabicNotes", product.ArabicNotes);
        contentValues.put("EnglishNotes", product.EnglishNotes);
        contentValues.put("BrandID", product.BrandID);
        contentValues.put("ArabicBrandName", product.ArabicBrandName);
        contentValues.put("EnglishBrandName", product.EnglishBrandName);
        contentValues.put("VATGroupID", product.VATGroupID);
        contentValues.put("ArabicVATName", product.ArabicVATName);
        contentValues.put("EnglishVATName", product.EnglishVATName);
        contentValues.put("VATRatio", product.VATRatio);
        contentValues.put("IsAccessory", product.IsAccessory ? 1 : 0);
        contentValues.put("VATGroupID", product.VATGroupID);
        contentValues.put("CommonUse", product.CommonUse ? 1 : 0);
        // The product row is written before its children. Each child writer reopens the connection
        // that is closed on the next line.
        db.insert("Products", null, contentValues);
        db.close();

        //Products Photos table
        for (ProductPhoto obj : product.Photos) {
            // Photos, Accessories, Compatibles and Units must each be a non-null list, because
            // iterating a null list throws NullPointerException. Each child is stamped with the
            // parent's ProductID before insert, so incoming children need not carry it.
            obj.ProductID = product.ProductID;
            setProductPhoto(obj);
        }

        //Product Accessories
        for (Accessory obj : product.Accessories) {
            obj.ProductID = product.ProductID;
            setProductAccessory(obj);
        }

        //Product Compatibles
        for (Compatible obj : product.Compatibles) {
            obj.ProductID = product.ProductID;
            setProductCompatible(obj);
        }

        //Product Units
        for (ProductUnit obj : product.Units) {
            obj.ProductID = product.ProductID;
            setProductUnit(obj);
        }
    }

    /**
     * One link row from a product to an accessory product. The accessory's details are resolved
     * later by getProductAccessories through getProduct.
     */
    private void setProductAccessory(Accessory obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AccessoryID", obj.AccessoryID);
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("SortIndex", obj.SortIndex);
        db.insert("ProductAccessories", null, contentValues);
        db.close();
    }

    /**
     * Link row from an accessory product to a product it fits, the reverse direction of
     * ProductAccessories. It is read by getProductCompatibles.
     */
    private void setProductCompatible(Compatible obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CompatibleID", obj.CompatibleID);
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("SortIndex", obj.SortIndex);
        db.insert("ProductCompatibles", null, contentValues);
        db.close();
    }

    /**
     * Stores only the photo's ID and URL against the product; this table keeps no image data.
     */
    private void setProductPhoto(ProductPhoto obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("PhotoID", obj.PhotoID);
        contentValues.put("PhotoURL", obj.PhotoURL);
        db.insert("ProductPhotos", null, contentValues);
        db.close();
    }

    /**
     * Writes one unit row and then all of its prices. The method is public and deletes no earlier
     * rows, so calling it twice for the same ProductID and UnitID leaves two unit rows and two
     * sets of prices.
     */
    public void setProductUnit(ProductUnit obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("UnitID", obj.UnitID);
        contentValues.put("BarCode", obj.BarCode);
        contentValues.put("ArabicUnitName", obj.ArabicUnitName);
        contentValues.put("EnglishUnitName", obj.EnglishUnitName);
        contentValues.put("AlternateBarCode", obj.AlternateBarCode);
        contentValues.put("RFIDCode", obj.RFIDCode);
        contentValues.put("ConversionRatio", obj.ConversionRatio);
        contentValues.put("MinimumQuantity", obj.MinimumQuantity);
        contentValues.put("NormalQuantity", obj.NormalQuantity);
        contentValues.put("IsDefault", obj.IsDefault ? 1 : 0);
        db.insert("ProductUnits", null, contentValues);
        db.close();

        // Each price gets the unit's ProductID and UnitID, the pair getProductUnitPrices filters
        // on, so a price is found only under the unit it was saved with. obj.Prices must not be
        // null.
        for (ProductUnitPrice subObj : obj.Prices) {
            subObj.ProductID = obj.ProductID;
            subObj.UnitID = obj.UnitID;
            setProductUnitPrice(subObj);
        }
    }

    /**
     * Public, so a price can also be added on its own. The caller must set ProductID and UnitID
     * first, because nothing here fills them.
     */
    public void setProductUnitPrice(ProductUnitPrice obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("UnitID", obj.UnitID);
        contentValues.put("PriceID", obj.PriceID);
        contentValues.put("BranchID", obj.BranchID);
        contentValues.put("ArabicPriceName", obj.ArabicPriceName);
        contentValues.put("EnglishPriceName", obj.EnglishPriceName);
        contentValues.put("Price", obj.Price);
        db.insert("ProductUnitPrices", null, contentValues);
        db.close();
    }


    /**
     * Writes only the request header. The RequestID from getNewOpeningQuantityRequestID is used
     * for the row but not written back into obj. obj's items are not saved here; lines go through
     * setOpeningQuantityRequestItem.
     */
    public void setOpeningQuantityRequest(OpeningQuantityRequest obj) {
        // Read before getWritableDatabase because the ID helper closes the connection it uses; the
        // next line reopens it.
        int requestID = getNewOpeningQuantityRequestID();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("RequestID", requestID);
        contentValues.put("RequestDate", obj.RequestDate);
        contentValues.put("WarehouseID", obj.WarehouseID);
        contentValues.put("ArabicWarehouseName", obj.ArabicWarehouseName);
        contentValues.put("EnglishWarehouseName", obj.EnglishWarehouseName);
        db.insert("OpeningQuantitiesRequests", null, contentValues);
        db.close();
    }

    /**
     * Adds a line to a request, merging it with any existing line for the same RequestID,
     * ProductID and UnitID. On a match the stored quantity is added to obj.Quantity, the old row
     * is deleted and a new row is written with obj's other fields, so names, price and notes come
     * from obj. Example: a stored quantity of 3 and an obj.Quantity of 2 leave one row with 5.
     * obj.Quantity is also 5 afterwards, because the sum is written into obj.
     */
    public void setOpeningQuantityRequestItem(OpeningItem obj) {
        OpeningItem oldItem = getOpeningQuantityRequestItem(obj.RequestID, obj.ProductID, obj.UnitID);
        // null means no line exists yet for this request, product and unit, so obj is inserted as
        // given.
        if (null != oldItem) {
            obj.Quantity += oldItem.Quantity;
            deleteOpeningQuantitiesRequestsItem(obj.RequestID, obj.ProductID, obj.UnitID);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("RequestID", obj.RequestID);
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("UnitID", obj.UnitID);
        contentValues.put("Quantity", obj.Quantity);
        contentValues.put("ArabicProductName", obj.ArabicProductName);
        contentValues.put("ArabicUnitName", obj.ArabicUnitName);
        contentValues.put("EnglishProductName", obj.EnglishProductName);
        contentValues.put("EnglishUnitName", obj.EnglishUnitName);
        contentValues.put("ProductImage", obj.ProductImage);
        contentValues.put("UnitPrice", obj.UnitPrice);
        contentValues.put("LotNotes", obj.LotNotes);
        db.insert("OpeningQuantitiesRequestsDetails", null, contentValues);
        db.close();
    }

    /**
     * Assigns the next InventoryID into obj, inserts the header, then inserts every item under
     * that ID. Returns the new ID when the header insert gives a positive row ID and 0 otherwise;
     * the items are written either way. Example: with inventories 1 to 7 stored, obj gets 8 and
     * the method returns 8.
     */
    public int setSamplingInventory(SamplingInventory obj) {
        obj.InventoryID = getNewSamplingInventoryID();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("InventoryID", obj.InventoryID);
        contentValues.put("InventoryDate", obj.InventoryDate);
        contentValues.put("EmployeeID", obj.EmployeeID);
        contentValues.put("ArabicEmployeeName", obj.ArabicEmployeeName);
        contentValues.put("EnglishEmployeeName", obj.EnglishEmployeeName);
        contentValues.put("PartnerID", obj.PartnerID);
        contentValues.put("ArabicPartnerName", obj.ArabicPartnerName);
        contentValues.put("EnglishPartnerName", obj.EnglishPartnerName);
        contentValues.put("Lat", obj.Lat);
        contentValues.put("Lng", obj.Lng);
        contentValues.put("InventoryNotes", obj.InventoryNotes);
        contentValues.put("IsCovered", obj.IsCovered ? 1 : 0);
        // 0 is a value callers can tell apart from success, because the ID helper returns 1 or
        // more.
        int returnType = 0;
        if (db.insert("SamplingInventories", null, contentValues) > 0 )
            returnType = obj.InventoryID;

        // Each item is given the header's InventoryID before saving, and obj.Items must not be
        // null. setSamplingInventoryItem skips a product already stored under this inventory, so
        // for a product repeated in Items only the first entry is kept.
        for (SamplingInventoryItem samplingInventoryItem : obj.Items) {
            samplingInventoryItem.InventoryID = obj.InventoryID;
            setSamplingInventoryItem(samplingInventoryItem);
        }

        db.close();
        return returnType;
    }

    /**
     * Inserts the line only when no line exists for this InventoryID and ProductID. An existing
     * line is left unchanged, with no merge and no update; updateSamplingInventoryItem changes
     * IsExist or EntryTypeID of a stored line.
     */
    public void setSamplingInventoryItem(SamplingInventoryItem obj) {
        SamplingInventoryItem oldItem = getSamplingInventoryItem(obj.InventoryID, obj.ProductID);
        if (null == oldItem) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("InventoryID", obj.InventoryID);
            contentValues.put("ProductID", obj.ProductID);
            contentValues.put("ArabicProductName", obj.ArabicProductName);
            contentValues.put("EnglishProductName", obj.EnglishProductName);
            contentValues.put("PhotoURL", obj.PhotoURL);
            contentValues.put("IsExist", obj.IsExist ? 1 : 0);
            contentValues.put("EntryTypeID", obj.EntryTypeID);
            db.insert("SamplingInventoriesDetails", null, contentValues);
            db.close();
        }
   }


    /**
     * Assigns the next OrderID into obj, inserts the header, then saves each line through
     * setOrderItem. Returns the new ID when the header insert gives a positive row ID and 0
     * otherwise, and the lines are saved in either case. obj.Items must not be null.
     */
    public int setOrder(Order obj) {
        obj.OrderID = getNewOrderID();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("OrderID", obj.OrderID);
        contentValues.put("RequestDate", obj.RequestDate);
        contentValues.put("DeliveryDate", obj.DeliveryDate);
        contentValues.put("CustomerID", obj.CustomerID);
        contentValues.put("PriceID", obj.PriceID);
        contentValues.put("BranchID", obj.BranchID);
        contentValues.put("ArabicCustomerName", obj.ArabicCustomerName);
        contentValues.put("EnglishCustomerName", obj.EnglishCustomerName);
        contentValues.put("WarehouseID", obj.WarehouseID);
        contentValues.put("ArabicWarehouseName", obj.ArabicWarehouseName);
        contentValues.put("EnglishWarehouseName", obj.EnglishWarehouseName);
        contentValues.put("ArabicAddress", obj.ArabicAddress);
        contentValues.put("EnglishAddress", obj.EnglishAddress);
        contentValues.put("Lng", obj.Lng);
        contentValues.put("Lat", obj.Lat);
        // The TypeID column holds the confirmation flag, 1 for confirmed. getOrder and
        // getOpeningOrders turn any value above 0 back into true.
        contentValues.put("TypeID", obj.IsConfirmed ? 1 : 0);
        int returnType = 0;
        if (db.insert("OrdersRequests", null, contentValues) > 0 )
            returnType = obj.OrderID;


        // Lines in Items that share a ProductID and UnitID are merged by setOrderItem into one row
        // with the summed Quantity.
        for (OrderItem subObj : obj.Items) {
            subObj.OrderID = obj.OrderID;
            setOrderItem(subObj);
        }

        db.close();
        return returnType;
    }

    /**
     * Adds a line to an order, merging it with any existing line for the same OrderID, ProductID
     * and UnitID. Only Quantity is summed; DefaultQuantity, prices, discount and notes are taken
     * from obj as they are. Example: a stored line with Quantity 4 and an obj.Quantity of 1 become
     * one line with Quantity 5, while DefaultQuantity is whatever obj holds. obj.Unit, obj.Product
     * and obj.DefaultUnit must be non-null, because their names are read.
     */
    public void setOrderItem(OrderItem obj) {
        OrderItem oldItem = getOrderItem(obj.OrderID, obj.ProductID, obj.UnitID);
        // getOrderItem returns null when no line matches, and then the new line is inserted
        // unchanged.
        if (null != oldItem) {
            obj.Quantity += oldItem.Quantity;
            deleteOrderItem(obj.OrderID, obj.ProductID, obj.UnitID);
        }


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("OrderID", obj.OrderID);
        contentValues.put("ProductID", obj.ProductID);
        contentValues.put("Discount", obj.Discount);
        contentValues.put("UnitID", obj.UnitID);
        contentValues.put("Quantity", obj.Quantity);
        // Unit, product and default-unit names are copied into the line, so getOrderItems can
        // rebuild Unit, Product and DefaultUnit objects without the catalogue tables.
        contentValues.put("ArabicUnitName", obj.Unit.ArabicUnitName);
        contentValues.put("EnglishUnitName", obj.Unit.EnglishUnitName);
        contentValues.put("UnitPrice", obj.UnitPrice);
        contentValues.put("ArabicProductName", obj.Product.ArabicProductName);
        contentValues.put("EnglishProductName", obj.Product.EnglishProductName);
        // There is a single ConversionRatio column; getOrderItems reads it into both
        // obj.ConversionRatio and obj.Unit.ConversionRatio.
        contentValues.put("ConversionRatio", obj.ConversionRatio);
        contentValues.put("DefaultUnitID", obj.DefaultUnitID);
        contentValues.put("DefaultArabicUnitName", obj.DefaultUnit.ArabicUnitName);
        contentValues.put("DefaultEnglishUnitName", obj.DefaultUnit.EnglishUnitName);
        contentValues.put("DefaultUnitPrice", obj.DefaultUnitPrice);
        contentValues.put("DefaultQuantity", obj.DefaultQuantity);
        contentValues.put("ProductImage", obj.ProductImage);
        contentValues.put("VAT", obj.VAT);
        contentValues.put("Notes", obj.Notes);

        db.insert("OrdersRequestsDetails", null, contentValues);
        db.close();
    }

    /**
     * Changes only the DeliveryDate of one order. The date is bound as a parameter, and OrderID is
     * joined into the text as an integer. execSQL throws SQLException on failure, so the method
     * either returns true or throws. The connection is left open.
     */
    public boolean setOrderDate(Order order) {
        String query = "UPDATE OrdersRequests SET DeliveryDate = ? WHERE OrderID = "+order.OrderID;
        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query, new Object[]{order.DeliveryDate});
        return true;
    }

    /**
     * Follows the setOrderDate pattern for the delivery location. Longitude, latitude and both
     * address texts are bound, in that order, to the four placeholders. An OrderID with no row
     * updates nothing and still returns true.
     */
    public boolean setOrderPlace(Order order) {
        String query = "UPDATE OrdersRequests SET Lng = ? , Lat = ? , ArabicAddress = ? , EnglishAddress = ? WHERE OrderID = "
                +order.OrderID;
        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query, new Object[]{order.Lng, order.Lat, order.ArabicAddress, order.EnglishAddress});
        return true;
    }

    /**
     * Empties the user table, after which getCurrentUser returns a User with UserID 0.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from Users");
        db.close();
    }

    /**
     * Clears the products along with their photos, compatibles and accessories. ProductUnits and
     * ProductUnitPrices keep their rows and are cleared by their own delete methods.
     */
    public void deleteProducts() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from ProductPhotos;");
        db.execSQL("delete from ProductCompatibles;");
        db.execSQL("delete from ProductAccessories;");
        db.execSQL("delete from Products;");
        db.close();
    }

    /**
     * Removes the units of all products at once and leaves their prices in ProductUnitPrices.
     */
    public void deleteProductUnits() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from ProductUnits;");
        db.close();
    }

    /**
     * Removes the prices of all units. Together with deleteProductUnits, it clears the unit data
     * fully.
     */
    public void deleteProductUnitPrices() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from ProductUnitPrices;");
        db.close();
    }

    /**
     * Removes one product's row and its photo, compatible and accessory links by ProductID;
     * setProduct uses it before rewriting. Links where this product is the AccessoryID or
     * CompatibleID of another product stay, and so do its units and prices.
     */
    public void deleteProduct(int prdID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from ProductPhotos WHERE ProductID =" + prdID + ";");
        db.execSQL("delete from ProductCompatibles WHERE ProductID =" + prdID + ";");
        db.execSQL("delete from ProductAccessories WHERE ProductID =" + prdID + ";");
        db.execSQL("delete from Products WHERE ProductID =" + prdID + ";");
        db.close();
    }

    /**
     * Clears every request and every line, deleting the lines first and then the headers.
     */
    public void deleteOpeningQuantitiesRequests() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from OpeningQuantitiesRequestsDetails;");
        db.execSQL("delete from OpeningQuantitiesRequests;");
        db.close();
    }

    /**
     * Deletes one request and its lines by RequestID. An ID with no rows deletes nothing and
     * raises no error.
     */
    public void deleteOpeningQuantitiesRequests(int requestID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from OpeningQuantitiesRequestsDetails WHERE RequestID =" + requestID + ";");
        db.execSQL("delete from OpeningQuantitiesRequests WHERE RequestID =" + requestID + ";");
        db.close();
    }

    /**
     * Deletes the single line matching all three keys; setOpeningQuantityRequestItem uses it
     * before reinserting a merged line.
     */
    public void deleteOpeningQuantitiesRequestsItem(int requestID, int productID, int unitID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from OpeningQuantitiesRequestsDetails WHERE RequestID =" + requestID +
                " AND ProductID=" + productID + " AND UnitID =" + unitID + ";");
        db.close();
    }

    /**
     * Deletes an order's lines and then its header, by OrderID.
     */
    public void deleteOrder(int orderID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from OrdersRequestsDetails WHERE OrderID =" + orderID + ";");
        db.execSQL("delete from OrdersRequests WHERE OrderID =" + orderID + ";");
        db.close();
    }

    /**
     * Deletes the line for one order, product and unit. Other units of the same product in that
     * order stay.
     */
    public void deleteOrderItem(int orderID, int productID, int unitID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from OrdersRequestsDetails WHERE OrderID =" + orderID +
                " AND ProductID=" + productID + " AND UnitID =" + unitID + ";");
        db.close();
    }

    /**
     * Deletes an inventory's lines and then its header.
     */
    public void deleteSamplingInventory(int inventoryID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from SamplingInventoriesDetails WHERE InventoryID =" + inventoryID + ";");
        db.execSQL("delete from SamplingInventories WHERE InventoryID =" + inventoryID + ";");
        db.close();
    }


    /**
     * Lines are keyed by inventory and product only, so this removes the product's line whatever
     * its EntryTypeID.
     */
    public void deleteSamplingInventoryItem(int inventoryID, int productID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from SamplingInventoriesDetails WHERE InventoryID =" + inventoryID +
                " AND ProductID=" + productID + " ;");
        db.close();
    }

    /**
     * Empties Settings; getCurrentSettings then returns a new Setting with its default field
     * values.
     */
    public void deleteSettings() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from Settings");
        db.close();
    }

    /**
     * Overwrites Quantity and UnitPrice of one line rather than adding to them, unlike
     * setOpeningQuantityRequestItem. The doubles are joined into the SQL through Java's string
     * conversion, so 2.5 becomes 2.5 and 1.0E7 becomes 1.0E7, which SQLite reads as a number. If
     * no row matches RequestID, ProductID and UnitID, nothing changes.
     */
    public void updateOpeningQuantitiesRequestsItem(OpeningItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update OpeningQuantitiesRequestsDetails set Quantity = " + obj.Quantity + " ,UnitPrice = " + obj.UnitPrice + "  " +
                "WHERE RequestID =" + obj.RequestID + " AND ProductID=" + obj.ProductID + " AND UnitID =" + obj.UnitID + ";");
        db.close();
    }

    /**
     * Replaces the editable fields of one order line: both quantities, both unit prices, the
     * discount and the notes. The values are set, not added. Numbers are written into the SQL
     * text, while Notes is bound as the single parameter, so its text is stored literally. The row
     * is found by OrderID, ProductID and UnitID, so this method cannot move a line to another
     * unit.
     */
    public void updateOrderItem(OrderItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update OrdersRequestsDetails set " +
                "Quantity = " + obj.Quantity +
                " ,DefaultQuantity = " + obj.DefaultQuantity +
                " ,UnitPrice = " + obj.UnitPrice +
                " ,DefaultUnitPrice = " + obj.DefaultUnitPrice +
                " ,Discount = " + obj.Discount +
                "  ,Notes = ?" +
                " WHERE OrderID =" + obj.OrderID + " AND ProductID=" + obj.ProductID + " AND UnitID =" + obj.UnitID + ";",
                new Object[]{obj.Notes});
        db.close();
    }

    /**
     * Updates only the found flag and the entry type of one inventory line. IsExist is written as
     * 1 or 0, so the found and missed counts pick it up.
     */
    public void updateSamplingInventoryItem(SamplingInventoryItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("update SamplingInventoriesDetails set IsExist = " + (obj.IsExist ? 1 : 0) + " ,EntryTypeID = " + obj.EntryTypeID +
                " WHERE InventoryID =" + obj.InventoryID + " AND ProductID=" + obj.ProductID + ";");
        db.close();
    }


    /**
     * Unlike the other deleters, it leaves the connection open; setCurrentLanguage writes on it
     * straight afterwards.
     */
    private void deleteLanguageSettings() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from LanguageSettings");
    }

    /**
     * Returns the first stored language, or ar when the table is empty. A stored null comes back
     * as null, not ar. The connection is not closed here.
     */
    public String getCurrentLanguage() {
        String result = "ar";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from LanguageSettings", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            result = res.getString(res.getColumnIndex("CurrentLanguage"));
        }
        res.close();
        return result;
    }

    /**
     * Never returns null. With no stored user the result is a new User whose UserID is 0 and whose
     * other fields stay as the User constructor leaves them, so UserID 0 marks "no stored user".
     * CurrentSettings is loaded only when a user row exists.
     */
    public User getCurrentUser() {
        User usr = new User();
        usr.UserID = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from Users", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            usr.UserID = res.getInt(res.getColumnIndex("UserID"));
            usr.Token = res.getString(res.getColumnIndex("Token"));
            usr.ArabicFullName = res.getString(res.getColumnIndex("ArabicFullName"));
            usr.EnglishFullName = res.getString(res.getColumnIndex("EnglishFullName"));
            usr.Mobile = res.getString(res.getColumnIndex("Mobile"));
            usr.eMail = res.getString(res.getColumnIndex("eMail"));
            usr.ProfilePhotoURL = res.getString(res.getColumnIndex("ProfilePhotoURL"));
            // Any value above 0 counts as granted, matching the 1 written by setCurrentUser.
            usr.AddVisits = res.getInt(res.getColumnIndex("AddVisits")) > 0;
            usr.SupervisingVisits = res.getInt(res.getColumnIndex("SupervisingVisits")) > 0;
            usr.AddSalesOrders = res.getInt(res.getColumnIndex("AddSalesOrders")) > 0;
            usr.SupervisingSalesOrders = res.getInt(res.getColumnIndex("SupervisingSalesOrders")) > 0;
            usr.ManageDeliveryRequest = res.getInt(res.getColumnIndex("ManageDeliveryRequest")) > 0;
            usr.SupervisingDelivery = res.getInt(res.getColumnIndex("SupervisingDelivery")) > 0;
            usr.AddPaymentVouchers = res.getInt(res.getColumnIndex("AddPaymentVouchers")) > 0;
            usr.AddReceiptVouchers = res.getInt(res.getColumnIndex("AddReceiptVouchers")) > 0;
            usr.SupervisingVouchers = res.getInt(res.getColumnIndex("SupervisingVouchers")) > 0;
            usr.AddReturnOrders = res.getInt(res.getColumnIndex("AddReturnOrders")) > 0;
            usr.SupervisingReturnOrders = res.getInt(res.getColumnIndex("SupervisingReturnOrders")) > 0;
            usr.SupervisingWarehouses = res.getInt(res.getColumnIndex("SupervisingWarehouses")) > 0;
            usr.ViewingWarehouses = res.getInt(res.getColumnIndex("ViewingWarehouses")) > 0;
            // Must stay after the column reads, because getCurrentSettings closes the shared
            // connection this cursor came from.
            usr.CurrentSettings = getCurrentSettings();
        }
        res.close();
        db.close();
        return usr;
    }

    /**
     * Loads the whole catalogue, each product with its related list, photos and units. Returns
     * null, not an empty list, when Products has no rows. Every product triggers several nested
     * queries, and each accessory or compatible triggers one more getProduct call.
     */
    public ArrayList<Product> getProducts() {
        ArrayList<Product> lst = new ArrayList<>();
        // The list has a connection of its own: the helpers called for each product close the
        // shared one while this cursor may still have rows to read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.getReadableDatabase().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor res = db.rawQuery("select * from Products ;", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                Product obj = new Product(mContext);
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.ProductCode = res.getString(res.getColumnIndex("ProductCode"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.ArabicShortName = res.getString(res.getColumnIndex("ArabicShortName"));
                obj.EnglishShortName = res.getString(res.getColumnIndex("EnglishShortName"));
                obj.BrandID = res.getInt(res.getColumnIndex("BrandID"));
                obj.ArabicBrandName = res.getString(res.getColumnIndex("ArabicBrandName"));
                obj.EnglishBrandName = res.getString(res.getColumnIndex("EnglishBrandName"));
                obj.ArabicNotes = res.getString(res.getColumnIndex("ArabicNotes"));
                obj.EnglishNotes = res.getString(res.getColumnIndex("EnglishNotes"));
                obj.VATGroupID = res.getInt(res.getColumnIndex("VATGroupID"));
                obj.ArabicVATName = res.getString(res.getColumnIndex("ArabicVATName"));
                obj.EnglishVATName = res.getString(res.getColumnIndex("EnglishVATName"));
                obj.VATRatio = res.getDouble(res.getColumnIndex("VATRatio"));
                // Only a stored 1 counts as true here, whereas the user flags use greater than
                // zero.
                obj.IsAccessory = res.getInt(res.getColumnIndex("IsAccessory")) == 1;
                obj.CommonUse = res.getInt(res.getColumnIndex("CommonUse")) == 1;
                // An accessory product is loaded with the products it fits, and any other product
                // with its accessories. The other list is not assigned here.
                if (obj.IsAccessory) {
                    obj.Compatibles = getProductCompatibles(obj.ProductID);
                } else {
                    obj.Accessories = getProductAccessories(obj.ProductID);
                }
                obj.Photos = getProductPhotos(obj.ProductID);
                obj.Units = getProductUnits(obj.ProductID);
                lst.add(obj);
                res.moveToNext();
            }
        } else {
            // An empty catalogue gives null, while getSearchProducts gives an empty list in the
            // same case.
            lst = null;
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * The inner query takes the ten lowest ProductIDs and the outer query keeps them in ascending
     * order, so with IDs 1 to 30 stored the result is products 1 to 10. Returns null when Products
     * is empty, and fewer than ten products when fewer are stored.
     */
    public ArrayList<Product> getTopTenProducts() {
        ArrayList<Product> lst = new ArrayList<Product>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from (select * from Products order by ProductID ASC limit 10) order by ProductID ASC;", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                Product obj = new Product(mContext);
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.ProductCode = res.getString(res.getColumnIndex("ProductCode"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.ArabicShortName = res.getString(res.getColumnIndex("ArabicShortName"));
                obj.EnglishShortName = res.getString(res.getColumnIndex("EnglishShortName"));
                obj.BrandID = res.getInt(res.getColumnIndex("BrandID"));
                obj.ArabicBrandName = res.getString(res.getColumnIndex("ArabicBrandName"));
                obj.EnglishBrandName = res.getString(res.getColumnIndex("EnglishBrandName"));
                obj.VATGroupID = res.getInt(res.getColumnIndex("VATGroupID"));
                obj.ArabicVATName = res.getString(res.getColumnIndex("ArabicVATName"));
                obj.EnglishVATName = res.getString(res.getColumnIndex("EnglishVATName"));
                obj.VATRatio = res.getDouble(res.getColumnIndex("VATRatio"));
                obj.ArabicNotes = res.getString(res.getColumnIndex("ArabicNotes"));
                obj.EnglishNotes = res.getString(res.getColumnIndex("EnglishNotes"));
                obj.IsAccessory = res.getInt(res.getColumnIndex("IsAccessory")) == 1;
                obj.CommonUse = res.getInt(res.getColumnIndex("CommonUse")) == 1;
                if (obj.IsAccessory) {
                    obj.Compatibles = getProductCompatibles(obj.ProductID);
                } else {
                    obj.Accessories = getProductAccessories(obj.ProductID);
                }
                obj.Photos = getProductPhotos(obj.ProductID);
                obj.Units = getProductUnits(obj.ProductID);
                lst.add(obj);
                res.moveToNext();
            }
        } else {
            lst = null;
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Finds up to 25 products whose Arabic or English name, short name or brand name contains str,
     * ordered by ProductID. Returns an empty list when nothing matches.
     */
    public ArrayList<Product> getSearchProducts(String str) {
        ArrayList<Product> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // str is bound as a parameter, but % and _ inside it still act as LIKE wildcards. SQLite's
        // LIKE ignores case only for ASCII letters.
        String pattern = "%" + str + "%";
        // Matching rows are cut to the 25 lowest ProductIDs before the outer select. For example,
        // 40 matches return the 25 with the smallest IDs.
        Cursor res = db.rawQuery("select * from (select * from Products Where ArabicProductName LIKE ? OR EnglishProductName LIKE ? OR ArabicShortName LIKE ? OR EnglishShortName LIKE ? OR ArabicBrandName LIKE ? OR EnglishBrandName LIKE ? order by ProductID ASC limit 25) order by ProductID ASC;",
                new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                Product obj = new Product(mContext);
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.ProductCode = res.getString(res.getColumnIndex("ProductCode"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.ArabicShortName = res.getString(res.getColumnIndex("ArabicShortName"));
                obj.EnglishShortName = res.getString(res.getColumnIndex("EnglishShortName"));
                obj.BrandID = res.getInt(res.getColumnIndex("BrandID"));
                obj.ArabicBrandName = res.getString(res.getColumnIndex("ArabicBrandName"));
                obj.EnglishBrandName = res.getString(res.getColumnIndex("EnglishBrandName"));
                obj.ArabicNotes = res.getString(res.getColumnIndex("ArabicNotes"));
                obj.EnglishNotes = res.getString(res.getColumnIndex("EnglishNotes"));
                obj.VATGroupID = res.getInt(res.getColumnIndex("VATGroupID"));
                obj.ArabicVATName = res.getString(res.getColumnIndex("ArabicVATName"));
                obj.EnglishVATName = res.getString(res.getColumnIndex("EnglishVATName"));
                obj.VATRatio = res.getDouble(res.getColumnIndex("VATRatio"));
                obj.IsAccessory = res.getInt(res.getColumnIndex("IsAccessory")) == 1;
                obj.CommonUse = res.getInt(res.getColumnIndex("CommonUse")) == 1;
                if (obj.IsAccessory) {
                    obj.Compatibles = getProductCompatibles(obj.ProductID);
                } else {
                    obj.Accessories = getProductAccessories(obj.ProductID);
                }
                obj.Photos = getProductPhotos(obj.ProductID);
                obj.Units = getProductUnits(obj.ProductID);
                lst.add(obj);
                res.moveToNext();
            }
        } else {
            lst = new ArrayList<Product>();
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Public entry point that loads the product with its accessory or compatible list filled.
     */
    public Product getProduct(int prdID) {
        return getProduct(prdID, false);
    }

    /**
     * Loads one product, or returns null if the ID is not stored. When isAccessoriesCall is true,
     * the related-product list is left empty, which ends the mutual recursion with
     * getProductAccessories and getProductCompatibles. Example: getProduct(5) with accessory 9
     * loads product 9 through getProduct(9, true). Product 9 gets its photos and units but no
     * compatibles, so product 5 is not loaded again.
     */
    private Product getProduct(int prdID, boolean isAccessoriesCall) {
        Product obj = new Product(mContext);
        SQLiteDatabase db = this.getReadableDatabase();
        // prdID is an int, so joining it into the SQL text yields a plain number.
        Cursor res = db.rawQuery("select * from Products Where ProductID =" + prdID + ";", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
            obj.ProductCode = res.getString(res.getColumnIndex("ProductCode"));
            obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
            obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
            obj.ArabicShortName = res.getString(res.getColumnIndex("ArabicShortName"));
            obj.EnglishShortName = res.getString(res.getColumnIndex("EnglishShortName"));
            obj.BrandID = res.getInt(res.getColumnIndex("BrandID"));
            obj.ArabicBrandName = res.getString(res.getColumnIndex("ArabicBrandName"));
            obj.EnglishBrandName = res.getString(res.getColumnIndex("EnglishBrandName"));
            obj.ArabicNotes = res.getString(res.getColumnIndex("ArabicNotes"));
            obj.EnglishNotes = res.getString(res.getColumnIndex("EnglishNotes"));
            obj.VATGroupID = res.getInt(res.getColumnIndex("VATGroupID"));
            obj.ArabicVATName = res.getString(res.getColumnIndex("ArabicVATName"));
            obj.EnglishVATName = res.getString(res.getColumnIndex("EnglishVATName"));
            obj.VATRatio = res.getDouble(res.getColumnIndex("VATRatio"));
            obj.IsAccessory = res.getInt(res.getColumnIndex("IsAccessory")) == 1;
            obj.CommonUse = res.getInt(res.getColumnIndex("CommonUse")) == 1;
            if (obj.IsAccessory) {
                obj.Compatibles = !isAccessoriesCall ? getProductCompatibles(obj.ProductID) : new ArrayList<Compatible>();
            }else{
                obj.Accessories = !isAccessoriesCall ?getProductAccessories(obj.ProductID) : new ArrayList<Accessory>();
            }
            // Photos and units are loaded even in nested related-product lookups, so each
            // accessory or compatible carries its own units and prices.
            obj.Photos = getProductPhotos(obj.ProductID);
            obj.Units = getProductUnits(obj.ProductID);
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Returns an empty list when the product has no photos.
     */
    private ArrayList<ProductPhoto> getProductPhotos(int prdID) {
        ArrayList<ProductPhoto> lst = new ArrayList<>();
        String sql = "select * from ProductPhotos Where ProductID =" + prdID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ProductPhoto obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new ProductPhoto();
                obj.PhotoID = res.getInt(res.getColumnIndex("PhotoID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.PhotoURL = res.getString(res.getColumnIndex("PhotoURL"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Builds the accessory links of a product. Details is the accessory's product, loaded without
     * its own related list, and it is null when the accessory ID is not in Products.
     */
    private ArrayList<Accessory> getProductAccessories(int prdID) {
        ArrayList<Accessory> lst = new ArrayList<>();
        String sql = "select * from ProductAccessories Where ProductID =" + prdID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        Accessory obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new Accessory();
                obj.AccessoryID = res.getInt(res.getColumnIndex("AccessoryID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.SortIndex = res.getInt(res.getColumnIndex("SortIndex"));
                // Passing true keeps the nested product from loading its compatibles, which would
                // point back to this product.
                obj.Details = getProduct(obj.AccessoryID, true);
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Mirror of getProductAccessories for an accessory product: each CompatibleID is loaded as
     * Details without its own accessories.
     */
    private ArrayList<Compatible> getProductCompatibles(int prdID) {
        ArrayList<Compatible> lst = new ArrayList<>();
        String sql = "select * from ProductCompatibles Where ProductID =" + prdID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        Compatible obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new Compatible();
                obj.CompatibleID = res.getInt(res.getColumnIndex("CompatibleID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.SortIndex = res.getInt(res.getColumnIndex("SortIndex"));
                obj.Details = getProduct(obj.CompatibleID, true);
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Loads every unit row stored for the product, together with its prices. Repeated unit rows
     * from repeated saves each appear in the list.
     */
    private ArrayList<ProductUnit> getProductUnits(int prdID) {
        ArrayList<ProductUnit> lst = new ArrayList<>();
        String sql = "select * from ProductUnits Where ProductID =" + prdID + " ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ProductUnit obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new ProductUnit(mContext);
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));
                obj.ArabicUnitName = res.getString(res.getColumnIndex("ArabicUnitName"));
                obj.EnglishUnitName = res.getString(res.getColumnIndex("EnglishUnitName"));
                obj.MinimumQuantity = res.getDouble(res.getColumnIndex("MinimumQuantity"));
                obj.NormalQuantity = res.getDouble(res.getColumnIndex("NormalQuantity"));
                obj.AlternateBarCode = res.getString(res.getColumnIndex("AlternateBarCode"));
                obj.BarCode = res.getString(res.getColumnIndex("BarCode"));
                obj.RFIDCode = res.getString(res.getColumnIndex("RFIDCode"));
                obj.ConversionRatio = res.getDouble(res.getColumnIndex("ConversionRatio"));
                obj.IsDefault = res.getInt(res.getColumnIndex("IsDefault")) == 1;
                // prdID and the row's UnitID select the prices, matching the pair stamped in
                // setProductUnit.
                obj.Prices = getProductUnitPrices(prdID, obj.UnitID);
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Returns all prices of one product unit across price lists and branches, each row keeping its
     * PriceID and BranchID. An empty list means no prices are stored for that unit.
     */
    private ArrayList<ProductUnitPrice> getProductUnitPrices(int prdID, int unitID) {
        ArrayList<ProductUnitPrice> lst = new ArrayList<>();
        String sql = "select * from ProductUnitPrices Where ProductID =" + prdID + " AND UnitID =" + unitID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ProductUnitPrice obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new ProductUnitPrice(mContext);
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.PriceID = res.getInt(res.getColumnIndex("PriceID"));
                obj.BranchID = res.getInt(res.getColumnIndex("BranchID"));
                obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));
                obj.ArabicPriceName = res.getString(res.getColumnIndex("ArabicPriceName"));
                obj.EnglishPriceName = res.getString(res.getColumnIndex("EnglishPriceName"));
                obj.Price = res.getDouble(res.getColumnIndex("Price"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Returns the first request row with its lines, or null when none is stored. Any further
     * request rows are not read.
     */
    public OpeningQuantityRequest getCurrentOpeningQuantityRequest() {
        OpeningQuantityRequest obj = new OpeningQuantityRequest(mContext);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from OpeningQuantitiesRequests", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.RequestID = res.getInt(res.getColumnIndex("RequestID"));
            obj.RequestDate = res.getString(res.getColumnIndex("RequestDate"));
            obj.WarehouseID = res.getInt(res.getColumnIndex("WarehouseID"));
            obj.ArabicWarehouseName = res.getString(res.getColumnIndex("ArabicWarehouseName"));
            obj.EnglishWarehouseName = res.getString(res.getColumnIndex("EnglishWarehouseName"));
            obj.Items = getCurrentOpeningQuantityRequestItems(obj.RequestID);
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Next RequestID, as the current maximum plus one. On an empty table MAX gives NULL, the sum
     * is NULL, and getInt reads it as 0 on Android's SQLite cursor, which the check turns into 1.
     * Example: requests 2 and 5 give 6. Deleting the highest request makes its ID available again.
     */
    private int getNewOpeningQuantityRequestID() {
        int result = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        // An aggregate without GROUP BY returns exactly one row, so the count test passes even on
        // an empty table.
        Cursor res = db.rawQuery("select Max(RequestID) + 1 AS RequestID from OpeningQuantitiesRequests", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            result = res.getInt(res.getColumnIndex("RequestID"));
            if (result <= 0) result = 1;
        }
        res.close();
        db.close();
        return result;
    }

    /**
     * Same scheme for orders: with orders 1, 2 and 4 stored the next OrderID is 5, and an empty
     * table gives 1.
     */
    private int getNewOrderID() {
        int result = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select Max(OrderID) + 1 AS OrderID from OrdersRequests", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            result = res.getInt(res.getColumnIndex("OrderID"));
            if (result <= 0) result = 1;
        }
        res.close();
        db.close();
        return result;
    }

    /**
     * Same scheme for sampling inventories. If inventory 8 is the highest and is deleted, the next
     * call gives 8 again.
     */
    private int getNewSamplingInventoryID() {
        int result = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select Max(InventoryID) + 1 AS InventoryID from SamplingInventories", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            result = res.getInt(res.getColumnIndex("InventoryID"));
            if (result <= 0) result = 1;
        }
        res.close();
        db.close();
        return result;
    }

    /**
     * Loads one order header with all its lines, or null when OrderID is not stored.
     */
    public Order getOrder(int orderID) {
        Order obj = new Order();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from OrdersRequests Where OrderID =" + orderID + ";", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.OrderID = res.getInt(res.getColumnIndex("OrderID"));
            obj.RequestDate = res.getString(res.getColumnIndex("RequestDate"));
            obj.DeliveryDate = res.getString(res.getColumnIndex("DeliveryDate"));
            obj.CustomerID = res.getInt(res.getColumnIndex("CustomerID"));
            obj.PriceID = res.getInt(res.getColumnIndex("PriceID"));
            obj.BranchID = res.getInt(res.getColumnIndex("BranchID"));
            obj.ArabicCustomerName = res.getString(res.getColumnIndex("ArabicCustomerName"));
            obj.EnglishCustomerName = res.getString(res.getColumnIndex("EnglishCustomerName"));
            obj.WarehouseID = res.getInt(res.getColumnIndex("WarehouseID"));
            obj.ArabicWarehouseName = res.getString(res.getColumnIndex("ArabicWarehouseName"));
            obj.EnglishWarehouseName = res.getString(res.getColumnIndex("EnglishWarehouseName"));
            obj.ArabicAddress = res.getString(res.getColumnIndex("ArabicAddress"));
            obj.EnglishAddress = res.getString(res.getColumnIndex("EnglishAddress"));
            obj.Lng = res.getString(res.getColumnIndex("Lng"));
            obj.Lat = res.getString(res.getColumnIndex("Lat"));
            obj.IsConfirmed = res.getInt(res.getColumnIndex("TypeID")) > 0;
            obj.Items = getOrderItems(obj.OrderID);
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Returns every stored order with its lines, in SQLite's row order. An empty table gives an
     * empty list, not null.
     */
    public ArrayList<Order> getOpeningOrders() {
        ArrayList<Order> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from OrdersRequests", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                Order obj = new Order();
                obj.OrderID = res.getInt(res.getColumnIndex("OrderID"));
                obj.RequestDate = res.getString(res.getColumnIndex("RequestDate"));
                obj.DeliveryDate = res.getString(res.getColumnIndex("DeliveryDate"));
                obj.CustomerID = res.getInt(res.getColumnIndex("CustomerID"));
                obj.PriceID = res.getInt(res.getColumnIndex("PriceID"));
                obj.BranchID = res.getInt(res.getColumnIndex("BranchID"));
                obj.ArabicCustomerName = res.getString(res.getColumnIndex("ArabicCustomerName"));
                obj.EnglishCustomerName = res.getString(res.getColumnIndex("EnglishCustomerName"));
                obj.WarehouseID = res.getInt(res.getColumnIndex("WarehouseID"));
                obj.ArabicWarehouseName = res.getString(res.getColumnIndex("ArabicWarehouseName"));
                obj.EnglishWarehouseName = res.getString(res.getColumnIndex("EnglishWarehouseName"));
                obj.ArabicAddress = res.getString(res.getColumnIndex("ArabicAddress"));
                obj.EnglishAddress = res.getString(res.getColumnIndex("EnglishAddress"));
                obj.Lng = res.getString(res.getColumnIndex("Lng"));
                obj.Lat = res.getString(res.getColumnIndex("Lat"));
                obj.IsConfirmed = res.getInt(res.getColumnIndex("TypeID")) > 0;
                obj.Items = getOrderItems(obj.OrderID);
                lst.add(obj);
                res.moveToNext();
            }
        } else {
            lst = new ArrayList<Order>();
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Reads all lines of one request, including the image path, in stored row order. An empty list
     * means the request has no lines.
     */
    public ArrayList<OpeningItem> getCurrentOpeningQuantityRequestItems(int openingQuantityRequestID) {
        ArrayList<OpeningItem> lst = new ArrayList<>();
        String sql = "select * from OpeningQuantitiesRequestsDetails Where RequestID =" + openingQuantityRequestID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        OpeningItem obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new OpeningItem();
                obj.RequestID = res.getInt(res.getColumnIndex("RequestID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));
                obj.ArabicUnitName = res.getString(res.getColumnIndex("ArabicUnitName"));
                obj.EnglishUnitName = res.getString(res.getColumnIndex("EnglishUnitName"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.ProductImage = res.getString(res.getColumnIndex("ProductImage"));
                obj.Quantity = res.getDouble(res.getColumnIndex("Quantity"));
                obj.UnitPrice = res.getDouble(res.getColumnIndex("UnitPrice"));
                obj.LotNotes = res.getString(res.getColumnIndex("LotNotes"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Looks up the single line for a request, product and unit, or returns null. ProductImage is
     * not read into the result; setOpeningQuantityRequestItem uses the result for its stored
     * Quantity.
     */
    public OpeningItem getOpeningQuantityRequestItem(int openingQuantityRequestID, int prdID, int unitID) {
        OpeningItem obj = new OpeningItem();
        String sql = "select * from OpeningQuantitiesRequestsDetails Where RequestID =" + openingQuantityRequestID +
                " AND ProductID = " + prdID + " AND UnitID = " + unitID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.RequestID = res.getInt(res.getColumnIndex("RequestID"));
            obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
            obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));
            obj.ArabicUnitName = res.getString(res.getColumnIndex("ArabicUnitName"));
            obj.EnglishUnitName = res.getString(res.getColumnIndex("EnglishUnitName"));
            obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
            obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
            obj.Quantity = res.getDouble(res.getColumnIndex("Quantity"));
            obj.UnitPrice = res.getDouble(res.getColumnIndex("UnitPrice"));
            obj.LotNotes = res.getString(res.getColumnIndex("LotNotes"));
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Rebuilds each line's Unit, Product and DefaultUnit as partial objects from the copied
     * columns. Both units get only an ID and names, the unit also gets its ConversionRatio, and
     * the product gets only its ID and names. Returns an empty list when the order has no lines.
     */
    public ArrayList<OrderItem> getOrderItems(int OrderID) {
        ArrayList<OrderItem> lst = new ArrayList<>();
        String sql = "select * from OrdersRequestsDetails Where OrderID =" + OrderID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        OrderItem obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new OrderItem();
                obj.OrderID = res.getInt(res.getColumnIndex("OrderID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));

                // A new ProductUnit is built for each line, so changing one line's unit object
                // does not touch another line's.
                obj.Unit = new ProductUnit(mContext);
                obj.Unit.UnitID = res.getInt(res.getColumnIndex("UnitID"));
                obj.Unit.ArabicUnitName = res.getString(res.getColumnIndex("ArabicUnitName"));
                obj.Unit.EnglishUnitName = res.getString(res.getColumnIndex("EnglishUnitName"));
                obj.Unit.ConversionRatio = res.getDouble(res.getColumnIndex("ConversionRatio"));

                obj.Product = new Product(mContext);
                obj.Product.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.Product.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.Product.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.ConversionRatio = res.getDouble(res.getColumnIndex("ConversionRatio"));

                obj.DefaultUnitID = res.getInt(res.getColumnIndex("DefaultUnitID"));
                obj.DefaultUnit = new ProductUnit(mContext);
                obj.DefaultUnit.UnitID = res.getInt(res.getColumnIndex("DefaultUnitID"));
                obj.DefaultUnit.ArabicUnitName = res.getString(res.getColumnIndex("DefaultArabicUnitName"));
                obj.DefaultUnit.EnglishUnitName = res.getString(res.getColumnIndex("DefaultEnglishUnitName"));

                obj.DefaultUnitPrice = res.getDouble(res.getColumnIndex("DefaultUnitPrice"));
                obj.DefaultQuantity = res.getDouble(res.getColumnIndex("DefaultQuantity"));

                obj.ProductImage = res.getString(res.getColumnIndex("ProductImage"));
                obj.Quantity = res.getDouble(res.getColumnIndex("Quantity"));
                obj.UnitPrice = res.getDouble(res.getColumnIndex("UnitPrice"));
                obj.VAT = res.getDouble(res.getColumnIndex("VAT"));
                obj.Discount = res.getDouble(res.getColumnIndex("Discount"));
                obj.Notes = res.getString(res.getColumnIndex("Notes"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Loads one line, or returns null. Unlike getOrderItems, it also places the VAT column in
     * Product.VATRatio and does not set Unit.ConversionRatio. setOrderItem reads only Quantity
     * from this result.
     */
    public OrderItem getOrderItem(int orderID, int prdID, int unitID) {
        OrderItem obj = new OrderItem();
        String sql = "select * from OrdersRequestsDetails Where OrderID =" + orderID +
                " AND ProductID = " + prdID + " AND UnitID = " + unitID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.OrderID = res.getInt(res.getColumnIndex("OrderID"));
            obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
            obj.UnitID = res.getInt(res.getColumnIndex("UnitID"));

            obj.Unit = new ProductUnit(mContext);
            obj.Unit.UnitID = res.getInt(res.getColumnIndex("UnitID"));
            obj.Unit.ArabicUnitName = res.getString(res.getColumnIndex("ArabicUnitName"));
            obj.Unit.EnglishUnitName = res.getString(res.getColumnIndex("EnglishUnitName"));

            obj.Product = new Product(mContext);
            obj.Product.ProductID = res.getInt(res.getColumnIndex("ProductID"));
            obj.Product.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
            obj.Product.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
            obj.ConversionRatio = res.getDouble(res.getColumnIndex("ConversionRatio"));

            obj.DefaultUnitID = res.getInt(res.getColumnIndex("DefaultUnitID"));
            obj.DefaultUnit = new ProductUnit(mContext);
            obj.DefaultUnit.UnitID = res.getInt(res.getColumnIndex("DefaultUnitID"));
            obj.DefaultUnit.ArabicUnitName = res.getString(res.getColumnIndex("DefaultArabicUnitName"));
            obj.DefaultUnit.EnglishUnitName = res.getString(res.getColumnIndex("DefaultEnglishUnitName"));

            obj.DefaultUnitPrice = res.getDouble(res.getColumnIndex("DefaultUnitPrice"));
            obj.DefaultQuantity = res.getDouble(res.getColumnIndex("DefaultQuantity"));

            obj.Product.VATRatio = res.getDouble(res.getColumnIndex("VAT"));
            obj.ProductImage = res.getString(res.getColumnIndex("ProductImage"));
            obj.Quantity = res.getDouble(res.getColumnIndex("Quantity"));
            obj.UnitPrice = res.getDouble(res.getColumnIndex("UnitPrice"));
            obj.VAT = res.getDouble(res.getColumnIndex("VAT"));
            obj.Discount = res.getDouble(res.getColumnIndex("Discount"));
            obj.Notes = res.getString(res.getColumnIndex("Notes"));
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Lists inventory headers only. Items and the three totals are not loaded, so TotalItems,
     * TotalFounded and TotalMissed keep their initial values. An empty table gives an empty list.
     */
    public ArrayList<SamplingInventory> getOpeningSamplingInventories() {
        ArrayList<SamplingInventory> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from SamplingInventories", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                SamplingInventory obj = new SamplingInventory(mContext);
                obj.InventoryID = res.getInt(res.getColumnIndex("InventoryID"));
                obj.InventoryDate = res.getString(res.getColumnIndex("InventoryDate"));
                obj.PartnerID = res.getInt(res.getColumnIndex("PartnerID"));
                obj.ArabicPartnerName = res.getString(res.getColumnIndex("ArabicPartnerName"));
                obj.EnglishPartnerName = res.getString(res.getColumnIndex("EnglishPartnerName"));
                obj.EmployeeID = res.getInt(res.getColumnIndex("EmployeeID"));
                obj.ArabicEmployeeName = res.getString(res.getColumnIndex("ArabicEmployeeName"));
                obj.EnglishEmployeeName = res.getString(res.getColumnIndex("EnglishEmployeeName"));
                obj.Lat = res.getString(res.getColumnIndex("Lat"));
                obj.Lng = res.getString(res.getColumnIndex("Lng"));
                obj.IsCovered = res.getInt(res.getColumnIndex("IsCovered")) > 0;
                obj.InventoryNotes = res.getString(res.getColumnIndex("InventoryNotes"));
                lst.add(obj);
                res.moveToNext();
            }
        } else {
            lst = new ArrayList<SamplingInventory>();
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Loads one header with its totals but not its items, which are read through
     * getSamplingInventoryItems. An unknown ID gives a new empty SamplingInventory rather than
     * null.
     */
    public SamplingInventory getSamplingInventory(int inventoryID) {
        SamplingInventory obj = new SamplingInventory();
        String sql = "select * from SamplingInventories Where InventoryID =" + inventoryID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.InventoryID = res.getInt(res.getColumnIndex("InventoryID"));
            obj.InventoryDate = res.getString(res.getColumnIndex("InventoryDate"));
            obj.PartnerID = res.getInt(res.getColumnIndex("PartnerID"));
            obj.ArabicPartnerName = res.getString(res.getColumnIndex("ArabicPartnerName"));
            obj.EnglishPartnerName = res.getString(res.getColumnIndex("EnglishPartnerName"));
            obj.EmployeeID = res.getInt(res.getColumnIndex("EmployeeID"));
            obj.ArabicEmployeeName = res.getString(res.getColumnIndex("ArabicEmployeeName"));
            obj.EnglishEmployeeName = res.getString(res.getColumnIndex("EnglishEmployeeName"));
            obj.Lat = res.getString(res.getColumnIndex("Lat"));
            obj.Lng = res.getString(res.getColumnIndex("Lng"));
            obj.IsCovered = res.getInt(res.getColumnIndex("IsCovered")) > 0;
            obj.InventoryNotes = res.getString(res.getColumnIndex("InventoryNotes"));
            // Three separate count queries. With 10 lines, 7 of them with IsExist 1, the totals
            // are 10, 7 and 3. The found and missed counts add up to the total as long as IsExist
            // holds only 0 or 1, which is all this class writes.
            obj.TotalItems = getSamplingInventoryTotalItems(obj.InventoryID);
            obj.TotalFounded = getSamplingInventoryTotalFoundedItems(obj.InventoryID);
            obj.TotalMissed = getSamplingInventoryTotalMissedItems(obj.InventoryID);
        } else {
            obj = new SamplingInventory();
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * COUNT(*) yields one row even with no matches, so an inventory with no lines gives 0.
     */
    public int getSamplingInventoryTotalItems(int inventoryID) {
        int totalItems = 0;
        String sql = "select Count(*) As TotalItems from SamplingInventoriesDetails Where InventoryID =" + inventoryID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            totalItems = res.getInt(res.getColumnIndex("TotalItems"));
        }
        res.close();
        db.close();
        return totalItems;
    }

    /**
     * Counts the lines whose IsExist equals 1.
     */
    public int getSamplingInventoryTotalFoundedItems(int inventoryID) {
        int totalItems = 0;
        String sql = "select Count(*) As TotalItems from SamplingInventoriesDetails Where IsExist = 1 AND InventoryID =" + inventoryID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            totalItems = res.getInt(res.getColumnIndex("TotalItems"));
        }
        res.close();
        db.close();
        return totalItems;
    }

    /**
     * Counts the lines whose IsExist equals 0.
     */
    public int getSamplingInventoryTotalMissedItems(int inventoryID) {
        int totalItems = 0;
        String sql = "select Count(*) As TotalItems from SamplingInventoriesDetails Where IsExist = 0 AND InventoryID =" + inventoryID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            totalItems = res.getInt(res.getColumnIndex("TotalItems"));
        }
        res.close();
        db.close();
        return totalItems;
    }

    /**
     * Returns one page of lines: take rows after skipping skip rows, so skip 20 and take 10 give
     * the 21st to 30th lines. With no ORDER BY, page boundaries follow SQLite's row order for the
     * table. A negative take means no upper limit in SQLite.
     */
    public ArrayList<SamplingInventoryItem> getSamplingInventoryItems(int inventoryID, int skip, int take) {
        ArrayList<SamplingInventoryItem> lst = new ArrayList<>();
        String sql = "select * from SamplingInventoriesDetails Where InventoryID =" + inventoryID + " LIMIT " + take + " OFFSET  " + skip + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        SamplingInventoryItem obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new SamplingInventoryItem();
                obj.InventoryID = res.getInt(res.getColumnIndex("InventoryID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.PhotoURL = res.getString(res.getColumnIndex("PhotoURL"));
                obj.IsExist = res.getInt(res.getColumnIndex("IsExist")) > 0;
                obj.EntryTypeID = res.getInt(res.getColumnIndex("EntryTypeID"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Returns all lines of one inventory without paging.
     */
    public ArrayList<SamplingInventoryItem> getSamplingInventoryItems(int inventoryID) {
        ArrayList<SamplingInventoryItem> lst = new ArrayList<>();
        String sql = "select * from SamplingInventoriesDetails Where InventoryID =" + inventoryID + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        SamplingInventoryItem obj;
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                obj = new SamplingInventoryItem();
                obj.InventoryID = res.getInt(res.getColumnIndex("InventoryID"));
                obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
                obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
                obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
                obj.PhotoURL = res.getString(res.getColumnIndex("PhotoURL"));
                obj.IsExist = res.getInt(res.getColumnIndex("IsExist")) > 0;
                obj.EntryTypeID = res.getInt(res.getColumnIndex("EntryTypeID"));
                lst.add(obj);
                res.moveToNext();
            }
        }
        res.close();
        db.close();
        return lst;
    }

    /**
     * Returns the line for one inventory and product, or null; setSamplingInventoryItem inserts
     * only in the null case.
     */
    public SamplingInventoryItem getSamplingInventoryItem(int inventoryID, int prdID) {
        SamplingInventoryItem obj = new SamplingInventoryItem();
        String sql = "select * from SamplingInventoriesDetails Where InventoryID =" + inventoryID +
                " AND ProductID = " + prdID + " ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            obj.InventoryID = res.getInt(res.getColumnIndex("InventoryID"));
            obj.ProductID = res.getInt(res.getColumnIndex("ProductID"));
            obj.ArabicProductName = res.getString(res.getColumnIndex("ArabicProductName"));
            obj.EnglishProductName = res.getString(res.getColumnIndex("EnglishProductName"));
            obj.PhotoURL = res.getString(res.getColumnIndex("PhotoURL"));
            obj.IsExist = res.getInt(res.getColumnIndex("IsExist")) > 0;
            obj.EntryTypeID = res.getInt(res.getColumnIndex("EntryTypeID"));
        } else {
            obj = null;
        }
        res.close();
        db.close();
        return obj;
    }

    /**
     * Never returns null: an empty Settings table gives a new Setting with its default values.
     * Only exactly 1 in StopAddVisitWhilePending reads as true.
     */
    public Setting getCurrentSettings() {
        Setting st = new Setting();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from Settings", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            st.MainURL = res.getString(res.getColumnIndex("MainURL"));
            st.Language = res.getString(res.getColumnIndex("Language"));
            st.MaxVisitDuration = res.getInt(res.getColumnIndex("MaxVisitDuration"));
            st.StopAddVisitWhilePending = res.getInt(res.getColumnIndex("StopAddVisitWhilePending")) == 1;
        }
        res.close();
        db.close();
        return st;
    }


}
