/*
 * Holds the API endpoint, the signing prefix and the WeChat credentials, each read from a system
 * property with a fallback when the class loads, plus the backend method names the app calls. Each
 * method name is a "Group.Method" string; the Java name only points at it, so renaming a constant
 * is harmless while changing a string changes the name callers pass.
 */
package com.beltevex.mylife.utils;

/**
 * 接口地址与服务名
 */
public class WebUtil {
    /**
     * The one API endpoint. Setting "mylife.url"; by default the backend on this machine.
     */
    public static String DefaultUrl = System.getProperty("mylife.url", "http://127.0.0.1:18080/api");
    /**
     * Prefix of every request's sign; the server holds the same.
     */
    public static String Secert = System.getProperty("mylife.secret", "mylife");
    /**
     * The WeChat app id and merchant key are the merchant's own: settings, empty when not given.
     */
    public static String WxAppid = System.getProperty("mylife.wxappid", "");
    /**
     * These four fields are not final, so code can overwrite them at runtime; the property itself
     * is read only once, at class initialisation.
     */
    public static String WxKey = System.getProperty("mylife.wxkey", "");

    /**
     * Sorted first because uppercase P comes before S; it has no Service_ prefix, yet its value
     * still reads Group.Method.
     */
    public static final String Product_AddProduct = "Product.AddProduct";
    /**
     * Names are sorted by their Java name, and each value is that name with Service_ removed and
     * the first underscore made a dot, e.g. Service_Dada_QueryDeliverFee becomes
     * "Dada.QueryDeliverFee".
     */
    public static final String Service_Dada_Query = "Dada.Query";
    public static final String Service_Dada_QueryDeliverFee = "Dada.QueryDeliverFee";
    /**
     * Data and Dada differ by one letter, so the two strings name different groups.
     */
    public static final String Service_Data_Banner = "Data.Banner";
    /**
     * The only value with no group part before a dot.
     */
    public static final String Service_GetCity = "GetCity";
    public static final String Service_Order_AddAddress = "Order.AddAddress";
    /**
     * Single and many forms are separate strings; neither stands in for the other, as with
     * Product.Buy and Product.Buy_many below.
     */
    public static final String Service_Order_CommitOrder = "Order.CommitOrder";
    public static final String Service_Order_CommitOrderMany = "Order.CommitOrderMany";
    public static final String Service_Order_DefaultAddress = "Order.DefaultAddress";
    public static final String Service_Order_DelAddress = "Order.DelAddress";
    public static final String Service_Order_EditAddress = "Order.EditAddress";
    public static final String Service_Order_GetAddress = "Order.GetAddress";
    public static final String Service_Order_GetDiscountInfo = "Order.GetDiscountInfo";
    public static final String Service_Order_OrderCollect = "Order.OrderCollect";
    public static final String Service_Pay_Index = "Pay.Index";
    public static final String Service_Pay_Refund = "Pay.Refund";
    public static final String Service_Product_AddShopCart = "Product.AddShopCart";
    public static final String Service_Product_Buy = "Product.Buy";
    /**
     * The one value keeping a second underscore, since only the first underscore of the Java name
     * turns into a dot.
     */
    public static final String Service_Product_Buy_many = "Product.Buy_many";
    /**
     * Collect also appears under Shop and Talk; only the group part tells these three values
     * apart.
     */
    public static final String Service_Product_Collect = "Product.Collect";
    public static final String Service_Product_DelShopCartWithId = "Product.DelShopCartWithId";
    public static final String Service_Product_GetGongxiang = "Product.GetGongxiang";
    /**
     * GetInfo is likewise shared by the Product, Talk and User groups.
     */
    public static final String Service_Product_GetInfo = "Product.GetInfo";
    public static final String Service_Product_GetMore = "Product.GetMore";
    /**
     * GetShopCart and GetShopCartCount are distinct names although one is a prefix of the other;
     * the same holds for User.GetOrder and its Count and Info forms.
     */
    public static final String Service_Product_GetShopCart = "Product.GetShopCart";
    public static final String Service_Product_GetShopCartCount = "Product.GetShopCartCount";
    public static final String Service_Product_GetproductPinglun = "Product.GetproductPinglun";
    public static final String Service_Product_MakeGongxiang = "Product.MakeGongxiang";
    public static final String Service_Product_ProductList = "Product.ProductList";
    public static final String Service_Product_SearchProduct = "Product.SearchProduct";
    public static final String Service_Product_SetGongxiang = "Product.SetGongxiang";
    public static final String Service_Red_GetRedInfo = "Red.GetRedInfo";
    public static final String Service_Red_InsertRed = "Red.InsertRed";
    public static final String Service_Shop_AddShop = "Shop.AddShop";
    public static final String Service_Shop_AddShopMoney = "Shop.AddShopMoney";
    public static final String Service_Shop_AreaShop = "Shop.AreaShop";
    public static final String Service_Shop_CheckShopOrder = "Shop.CheckShopOrder";
    public static final String Service_Shop_Collect = "Shop.Collect";
    /**
     * GetRedRecord and GetRedResult belong to the Shop group, not to the Red group above.
     */
    public static final String Service_Shop_GetRedRecord = "Shop.GetRedRecord";
    public static final String Service_Shop_GetRedResult = "Shop.GetRedResult";
    public static final String Service_Shop_GetShopInfo = "Shop.GetShopInfo";
    public static final String Service_Shop_GetShopPinglun = "Shop.GetShopPinglun";
    public static final String Service_Shop_GetShopProduct = "Shop.GetShopProduct";
    public static final String Service_Shop_HangYe = "Shop.HangYe";
    public static final String Service_Shop_HangYeAll = "Shop.HangYeAll";
    public static final String Service_Shop_MakeShopOrder = "Shop.MakeShopOrder";
    public static final String Service_Shop_NoticeShop = "Shop.NoticeShop";
    public static final String Service_Shop_SearchShop = "Shop.SearchShop";
    public static final String Service_Shop_Shop = "Shop.Shop";
    public static final String Service_System_GetTime = "System.GetTime";
    public static final String Service_System_GetUpdate = "System.GetUpdate";
    public static final String Service_System_UploadImg = "System.UploadImg";
    public static final String Service_System_ZhuanFa = "System.ZhuanFa";
    public static final String Service_Talk_Collect = "Talk.Collect";
    public static final String Service_Talk_GetInfo = "Talk.GetInfo";
    public static final String Service_Talk_GetList = "Talk.GetList";
    public static final String Service_Talk_PingLun = "Talk.PingLun";
    public static final String Service_Talk_PingLunList = "Talk.PingLunList";
    public static final String Service_Talk_Zan = "Talk.Zan";
    public static final String Service_User_AddPingLun = "User.AddPingLun";
    public static final String Service_User_Area = "User.Area";
    public static final String Service_User_EditUserInfo = "User.EditUserInfo";
    public static final String Service_User_GetCollectionGoodsList = "User.GetCollectionGoodsList";
    public static final String Service_User_GetCollectionInformationList = "User.GetCollectionInformationList";
    public static final String Service_User_GetCollectionShopList = "User.GetCollectionShopList";
    /**
     * User.GetInfo and User.GetUserInfo are different strings, so they are not interchangeable as
     * names.
     */
    public static final String Service_User_GetInfo = "User.GetInfo";
    public static final String Service_User_GetMoney = "User.GetMoney";
    public static final String Service_User_GetMoneyDetailed = "User.GetMoneyDetailed";
    public static final String Service_User_GetMoneyInfo = "User.GetMoneyInfo";
    public static final String Service_User_GetMyAccount = "User.GetMyAccount";
    public static final String Service_User_GetMyShop = "User.GetMyShop";
    public static final String Service_User_GetMyShopDetail = "User.GetMyShopDetail";
    public static final String Service_User_GetOrder = "User.GetOrder";
    public static final String Service_User_GetOrderCount = "User.GetOrderCount";
    public static final String Service_User_GetOrderInfo = "User.GetOrderInfo";
    public static final String Service_User_GetUserInfo = "User.GetUserInfo";
    public static final String Service_User_GetUserRed = "User.GetUserRed";
    public static final String Service_User_GetUserRedOut = "User.GetUserRedOut";
    public static final String Service_User_Login = "User.Login";
    public static final String Service_User_RechargeAccount = "User.RechargeAccount";
    public static final String Service_User_Regist = "User.Regist";
    public static final String Service_User_SaveArea = "User.SaveArea";
    public static final String Service_User_SendCaptcha = "User.SendCaptcha";
    public static final String Service_User_SendLogin = "User.SendLogin";
    public static final String Service_User_UpdateAvatar = "User.UpdateAvatar";
    /**
     * These two break the Service_ prefix pattern of the constant names but keep the Group.Method
     * form in their values, and sorting puts them after every Service_ constant.
     */
    public static final String User_GetMyProduct = "User.GetMyProduct";
    public static final String User_GetShopOrder = "User.GetShopOrder";
}
