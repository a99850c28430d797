/*
 * Builds the signed parameter maps the app sends to its server, one public builder per service,
 * and keeps a few records in local storage. Each builder fills a fresh HashMap with a service
 * constant from WebUtil and its own fields. Most builders also add user_id and an open_id or
 * openid read from the stored user JSON. Every builder then hands the map to encrypt, which sorts
 * the keys, hashes the shared secret followed by the values in that order with MD5, and adds the
 * result under sign. Other helpers manage the stored user, the visited-shop history and saved map
 * areas through SharedUtils, normalise coordinate strings and turn image files into Base64 text.
 */
package com.beltevex.mylife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.model.WXModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and the class holds no state of its own; anything persistent lives in the
 * SharedUtils stores named dd_user and dd_home.
 */
public class MD5 {

    /**
     * Returns the MD5 digest of the string as 32 lowercase hex characters, two per digest byte
     * with the high nibble first. Any exception from the digest lookup or hashing is swallowed and
     * reported as null, which encrypt turns into a null result for the builder that called it.
     */
    private static String encode(String strSrc) {
        char hexChars[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes without a charset uses the platform default, so for non-ASCII text the
            // digest depends on that charset.
            byte[] bytes = strSrc.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            // MD5 always yields 16 bytes, so j is 16 and the character buffer below holds 32
            // characters.
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (byte b : bytes) {
                // The byte is widened to int with sign extension before the unsigned shift, and
                // the mask keeps only the top four bits of the original byte. For byte 0xAB (-85)
                // the int is 0xFFFFFFAB; shifting right by 4 gives 0x0FFFFFFA, and masking gives
                // 10, so 'a' is written. The next line takes 0xAB & 0xf = 11 and writes 'b'.
                chars[k++] = hexChars[b >>> 4 & 0xf];
                chars[k++] = hexChars[b & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Signs a request map in place. The string to hash starts with WebUtil.Secert and is followed
     * by every parameter value in ascending key order; the keys themselves never enter it. The hex
     * digest is then stored under sign and the same map is returned, or null if hashing failed.
     * For getLogin the keys sort to password, reg_tel, service, so the hashed text is the secret,
     * the password, the phone number and the service name run together with no separators.
     */
    private static Map<String, String> encrypt(Map<String, String> params) {
        Set<String> keySet = params.keySet();
        // The keys are copied to a list because a HashMap iterates in no defined order, and the
        // signature needs a fixed one.
        List<String> list = new ArrayList<>(keySet);
        // String sorting compares UTF-16 code units, so '_' (0x5F) sorts before any lowercase
        // letter. Thus open_id comes before openid, and in getCommitOrder delive_type comes before
        // deliveryNo. Renaming a key can therefore move its value to a different place in the
        // signed text.
        Collections.sort(list);
        String sign = WebUtil.Secert;
        for (int i = 0; i < list.size(); i++) {
            // A null value is appended as the four letters null by Java string concatenation, so a
            // missing argument still produces a signature rather than an exception.
            sign += params.get(list.get(i));
        }
        sign = encode(sign);
        // The only failure path is encode returning null; every public builder returns this result
        // directly, so callers must handle a null map.
        if (sign == null) return null;
        // sign is added after the hash is computed, so it never feeds into its own input. A map
        // that already held a sign key would have had that old value hashed and then overwritten.
        params.put("sign", sign);
        return params;
    }

    /**
     * The phone number and password go into the map exactly as given; only the sign value is
     * hashed. No stored user record is read, since none exists before login.
     */
    public static Map<String, String> getLogin(String reg_tel, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_Login);
        params.put("reg_tel", reg_tel);
        params.put("password", password);
        return encrypt(params);
    }

    /**
     * Registration, like login, carries no user_id or open_id, because the stored user record is
     * not consulted.
     */
    public static Map<String, String> getRegister(String reg_tel, String password, String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_Regist);
        params.put("reg_tel", reg_tel);
        params.put("password", password);
        params.put("nickname", nickname);
        return encrypt(params);
    }

    /**
     * Takes user_id and open_id from the stored user record; when none is stored they become "0"
     * and "" (see getUserID and getOpenID).
     */
    public static Map<String, String> getArea(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_Area);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Same shape as getArea; only the service constant differs.
     */
    public static Map<String, String> getNoticeShop(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_NoticeShop);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Only center_jingwei goes through checkLatLng. A value that does not split into exactly two
     * comma-separated parts is therefore sent as an empty string. Unlike getArea, the id is stored
     * under openid, so it sorts after open_id would and lands at a different point in the signed
     * text.
     */
    public static Map<String, String> getAreaShop(String center_jingwei, String length,String hangye_id, String city_name, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_AreaShop);
        params.put("center_jingwei", checkLatLng(center_jingwei));
        params.put("length", length);
        params.put("hangye_id", hangye_id);
        params.put("city_name", city_name);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetInfo);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * page and page_count are forwarded as strings with no range or format check.
     */
    public static Map<String, String> getProductList(String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_ProductList);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    /**
     * The length field is fixed at 10000 here. The centre point is normalised by checkLatLng and
     * the paging values come from the caller.
     */
    public static Map<String, String> getTalkList(String center_jingwei, String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_GetList);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("center_jingwei", checkLatLng(center_jingwei));
        params.put("length", "10000");
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    /**
     * Carries only identity fields, stored under user_id and openid.
     */
    public static Map<String, String> getHangye(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_HangYe);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * The length field is fixed at 5000 here, while getAreaShop takes it from the caller.
     */
    public static Map<String, String> getSshop(String center_jingwei, String hangye_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_Shop);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("center_jingwei", checkLatLng(center_jingwei));
        params.put("length","5000");
        params.put("hangye_id", hangye_id);
        return encrypt(params);
    }

    public static Map<String, String> getHangyeAll(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_HangYeAll);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * getProductInfo, getProductPinglun and getProductMore all identify the user with the openid
     * key and the product with product_id.
     */
    public static Map<String, String> getProductInfo(String product_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetInfo);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("product_id", product_id);
        return encrypt(params);
    }

    public static Map<String, String> getProductPinglun(String product_id, String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetproductPinglun);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("product_id", product_id);
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    public static Map<String, String> getProductMore(String product_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetMore);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("product_id", product_id);
        return encrypt(params);
    }

    /**
     * A paged listing keyed by red_id; page and page_count are passed through unchanged.
     */
    public static Map<String, String> getRedRecord(String red_id, String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_GetRedRecord);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("red_id", red_id);
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    /**
     * Talk-related builders use the open_id spelling for the user's id, whereas shop and product
     * builders mostly use openid.
     */
    public static Map<String, String> getTalkInfo(String talk_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_GetInfo);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("talk_id", talk_id);
        return encrypt(params);
    }

    public static Map<String, String> getShopInfo(String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_GetShopInfo);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_id", shop_id);
        return encrypt(params);
    }

    public static Map<String, String> getShopPinglun(String shop_id, String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_GetShopPinglun);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    public static Map<String, String> getTalkPinglun(String talk_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_PingLunList);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("talk_id", talk_id);
        return encrypt(params);
    }

    /**
     * lat and lng arrive as separate fields and are not passed through checkLatLng, so any spaces
     * in them reach the signature unchanged.
     */
    public static Map<String, String> getRedResult(String red_id, String user_city, String user_city_city, String lat,
                                                   String lng, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_GetRedResult);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("red_id", red_id);
        params.put("user_city", user_city);
        params.put("user_city_city", user_city_city);
        params.put("lat", lat);
        params.put("lng", lng);
        return encrypt(params);
    }

    /**
     * Looks up one red_id with the standard user_id and openid pair.
     */
    public static Map<String, String> getRedInfo(String red_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Red_GetRedInfo);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("red_id", red_id);
        return encrypt(params);
    }

    /**
     * center_jingwei is stored exactly as given, without the space stripping checkLatLng applies
     * in getAreaShop. The local copy of an area is kept separately by saveMapArea.
     */
    public static Map<String, String> saveArea(String area_name, String center_jingwei, String length, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_SaveArea);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("center_jingwei", center_jingwei);
        params.put("area_name", area_name);
        params.put("length", length);

        return encrypt(params);
    }

    /**
     * The comment text is signed along with the other values, so any character in it affects the
     * sign value.
     */
    public static Map<String, String> talkPl(String talk_id, String content, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_PingLun);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("talk_id", talk_id);
        params.put("content", content);

        return encrypt(params);
    }

    /**
     * collect is forwarded as the caller's string; compare getTalkCollect, which derives it from
     * an integer state.
     */
    public static Map<String, String> colProduct(String product_id, String collect, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_Collect);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("product_id", product_id);
        params.put("collect", collect);

        return encrypt(params);
    }

    /**
     * imageToBase64 shrinks and re-encodes the image before a data URI header is prepended. An
     * empty path or an undecodable file leaves only the header as the value. No user id is
     * attached to this request.
     */
    public static Map<String, String> uploadImg(String img_path) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_System_UploadImg);
        params.put("file", "data:image/png;base64," + imageToBase64(img_path));
        return encrypt(params);
    }

    /**
     * Takes nineteen shop fields plus the stored user ids. Each value is signed in key order, so
     * the whole Base64 or text content of any field becomes part of the hashed string.
     */
    public static Map<String, String> addShop(String order_id, String city_id, String shop_hangye,
                                              String shop_name, String shop_fu_name, String shop_pic_small,
                                              String shop_address, String shop_address_jingwei, String shop_special,
                                              String shop_content, String shop_worktime, String shop_wechat,
                                              String shop_wechat_qrcode, String shop_cert_img, String shop_tel,
                                              String shop_tel1, String m_id, String consume, String picture,
                                              Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_AddShop);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("order_id", order_id);
        params.put("city_id", city_id);
        params.put("shop_hangye", shop_hangye);
        params.put("shop_name", shop_name);
        params.put("shop_fu_name", shop_fu_name);
        params.put("shop_pic_small", shop_pic_small);
        params.put("shop_address", shop_address);
        params.put("shop_address_jingwei", shop_address_jingwei);
        params.put("shop_special", shop_special);
        params.put("shop_content", shop_content);
        params.put("shop_worktime", shop_worktime);
        params.put("shop_wechat", shop_wechat);
        params.put("shop_wechat_qrcode", shop_wechat_qrcode);
        params.put("shop_cert_img", shop_cert_img);
        params.put("shop_tel", shop_tel);
        params.put("shop_tel1", shop_tel1);
        params.put("m_id", m_id);
        params.put("consume", consume);
        params.put("picture", picture);

        return encrypt(params);
    }

    /**
     * Creates a shop order from contact and address fields; shop_address_jingwei is not normalised
     * here.
     */
    public static Map<String, String> makeShopOrder(String shop_name, String shop_user_name, String shop_tel,
                                                    String shop_address, String shop_address_jingwei, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_MakeShopOrder);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_name", shop_name);
        params.put("shop_user_name", shop_user_name);
        params.put("shop_tel", shop_tel);
        params.put("shop_address", shop_address);
        params.put("shop_address_jingwei", shop_address_jingwei);

        return encrypt(params);
    }

    /**
     * Always asks for the first page of 10 results, and center_jingwei is passed through without
     * checkLatLng.
     */
    public static Map<String, String> searchShop(String keyword, String center_jingwei, String length, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_SearchShop);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("keyword", keyword);
        params.put("center_jingwei", center_jingwei);
        params.put("length", length);
        params.put("page", "1");
        params.put("page_count", "10");

        return encrypt(params);
    }

    /**
     * current_shop_id is sent alongside product_id, both as given by the caller.
     */
    public static Map<String, String> productBuy(String product_id, String current_shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_Buy);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("product_id", product_id);
        params.put("current_shop_id", current_shop_id);

        return encrypt(params);
    }

    /**
     * order_type is forwarded unchanged; the values it may take are not checked here.
     */
    public static Map<String, String> getMyOrderList(String order_type, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetOrder);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("order_type", order_type);
        return encrypt(params);
    }

    /**
     * Banner lookup filtered by a caller-supplied type, with the standard stored ids.
     */
    public static Map<String, String> geBanner(String type, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Data_Banner);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("type", type);
        return encrypt(params);
    }

    /**
     * Used before login: only the phone number and service are signed, so no stored user record is
     * needed.
     */
    public static Map<String, String> sendCaptcha(String reg_tel) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_SendCaptcha);
        params.put("reg_tel", reg_tel);
        return encrypt(params);
    }

    /**
     * Pairs the phone number with the received captcha. Like sendCaptcha, it works without a
     * stored user.
     */
    public static Map<String, String> sendLogin(String reg_tel, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_SendLogin);
        params.put("reg_tel", reg_tel);
        params.put("captcha", captcha);
        return encrypt(params);
    }

    /**
     * The three collection-list builders differ only in their service constants.
     */
    public static Map<String, String> getCollectionInformationList(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetCollectionInformationList);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getCollectionGoodsList(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetCollectionGoodsList);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getCollectionShopList(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetCollectionShopList);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Carries only the stored user ids, under user_id and openid.
     */
    public static Map<String, String> getCheckShopOrder(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_CheckShopOrder);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Sorted, the keys start cost, delive_address, delive_jingwei, delive_type, deliveryNo,
     * discount. That order fixes how these values are laid out in the signed string.
     * getCommitOrderMany sends the same fields with shop_id in place of product_id.
     */
    public static Map<String, String> getCommitOrder(String product_id, String order_id, String order_num,
                                                     String total_price, String discount, String cost,
                                                     String goumai_num, String user_tel, String type,
                                                     String delive_type, String peisong_money,
                                                     String delive_address, String delive_jingwei,
                                                     String deliveryNo, String note, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_CommitOrder);
        params.put("product_id", product_id);
        params.put("order_id", order_id);
        params.put("order_num", order_num);
        params.put("total_price", total_price);
        params.put("discount", discount);
        params.put("cost", cost);
        params.put("goumai_num", goumai_num);
        params.put("user_tel", user_tel);
        params.put("type", type);
        params.put("delive_type", delive_type);
        params.put("peisong_money", peisong_money);
        params.put("delive_address", delive_address);
        params.put("delive_jingwei", delive_jingwei);
        params.put("deliveryNo", deliveryNo);
        params.put("note", note);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Shares every key with getCommitOrder except that shop_id replaces product_id.
     */
    public static Map<String, String> getCommitOrderMany(String shop_id, String order_id, String order_num,
                                                         String total_price, String discount, String cost,
                                                         String goumai_num, String user_tel, String type,
                                                         String delive_type, String peisong_money,
                                                         String delive_address, String delive_jingwei,
                                                         String deliveryNo, String note, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_CommitOrderMany);
        params.put("shop_id", shop_id);
        params.put("order_id", order_id);
        params.put("order_num", order_num);
        params.put("total_price", total_price);
        params.put("discount", discount);
        params.put("cost", cost);
        params.put("goumai_num", goumai_num);
        params.put("user_tel", user_tel);
        params.put("type", type);
        params.put("delive_type", delive_type);
        params.put("peisong_money", peisong_money);
        params.put("delive_address", delive_address);
        params.put("delive_jingwei", delive_jingwei);
        params.put("deliveryNo", deliveryNo);
        params.put("note", note);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Removes one product from one shop's cart, identified by shop_id and product_id.
     */
    public static Map<String, String> delShopCart(String shop_id, String product_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_DelShopCartWithId);
        params.put("shop_id", shop_id);
        params.put("product_id", product_id);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * type selects the payment channel name: 1 gives wechat, 2 gives alipay and 3 gives credit.
     * client is always app.
     */
    public static Map<String, String> getPayIndex(String order_id, String order_num, String cost, Integer type, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Pay_Index);
        params.put("order_id", order_id);
        params.put("order_num", order_num);
        params.put("cost", cost);
        // The switch unboxes the Integer, so a null type throws NullPointerException. Any number
        // other than 1, 2 or 3 leaves type out of the map and therefore out of the signature.
        switch (type) {
            case 1:
                params.put("type", "wechat");
                break;
            case 2:
                params.put("type", "alipay");
                break;
            case 3:
                params.put("type", "credit");
                break;
        }
        params.put("client", "app");
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * getMyShop sends open_id while getMyShopDetail sends openid, although both take the same
     * arguments.
     */
    public static Map<String, String> getMyShop(String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMyShop);
        params.put("shop_id", shop_id);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getMyShopDetail(String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMyShopDetail);
        params.put("shop_id", shop_id);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Inserts a red entry built from location, amount and content fields, tagged with the caller's
     * shop_id.
     */
    public static Map<String, String> getInsertRed(String type, String quan_num, String quan_money,
                                                   String quan_area, String quan_content, String quan_img,
                                                   String jingwei, String address, String city_city,
                                                   String city_name, String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Red_InsertRed);
        params.put("type", type);
        params.put("quan_num", quan_num);
        params.put("quan_money", quan_money);
        params.put("quan_area", quan_area);
        params.put("quan_content", quan_content);
        params.put("quan_img", quan_img);
        params.put("jingwei", jingwei);
        params.put("address", address);
        params.put("city_city", city_city);
        params.put("city_name", city_name);
        params.put("shop_id", shop_id);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Maps state 1 to collect "0" and any other value to "1", the reverse of getTalkCollect. state
     * == 1 unboxes the Integer, so a null state throws NullPointerException.
     */
    public static Map<String, String> getTalkZan(String talk_id, Integer state, Context context) {
        String collect = "0";
        if (state == 1) {
            collect = "0";
        } else {
            collect = "1";
        }
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_Zan);
        params.put("talk_id", talk_id);
        params.put("collect", collect);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Maps state 1 to collect "1" and any other value to "0". A null state throws on unboxing here
     * as well.
     */
    public static Map<String, String> getTalkCollect(String talk_id, Integer state, Context context) {
        String collect = "0";
        if (state == 1) {
            collect = "1";
        } else {
            collect = "0";
        }
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Talk_Collect);
        params.put("talk_id", talk_id);
        params.put("collect", collect);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Looks up one order by order_id for the stored user.
     */
    public static Map<String, String> getMyOrderInfo(String order_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetOrderInfo);
        params.put("order_id", order_id);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Always requests the first page with up to 100 entries; getUserRedOutList does the same for
     * its own service.
     */
    public static Map<String, String> getUserRedList(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetUserRed);
        params.put("page", "1");
        params.put("page_count", "100");
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getUserRedOutList(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetUserRedOut);
        params.put("page", "1");
        params.put("page_count", "100");
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * picture and the review fields are forwarded as the caller formatted them.
     */
    public static Map<String, String> getAddPinglun(String pinglun_vid, String pinglun_content, String xing_ji,
                                                    String is_niming, String picture, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_AddPingLun);
        params.put("pinglun_vid", pinglun_vid);
        params.put("pinglun_content", pinglun_content);
        params.put("xing_ji", xing_ji);
        params.put("is_niming", is_niming);
        params.put("picture", picture);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * The ids come from the arguments, not from the stored record, so this can describe another
     * user; context is not used.
     */
    public static Map<String, String> getUserInfo(String user_id, String open_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetUserInfo);
        params.put("user_id", user_id);
        params.put("open_id", open_id);
        return encrypt(params);
    }

    public static Map<String, String> getMoneyInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMoneyInfo);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Quantity and order number travel as strings and are not validated here.
     */
    public static Map<String, String> getDiscountInfo(String shop_id, String product_id, String order_num,
                                                      String goumai_num, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_GetDiscountInfo);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("product_id", product_id);
        params.put("order_num", order_num);
        params.put("goumai_num", goumai_num);
        return encrypt(params);
    }

    public static Map<String, String> getOrderCount(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetOrderCount);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Sends no user id at all, only shop_id and status, and context is unused.
     */
    public static Map<String, String> getShopProduct(String shop_id, String status, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_GetShopProduct);
        params.put("shop_id", shop_id);
        params.put("status", status);
        return encrypt(params);
    }

    /**
     * Uses the same service constant as getInsertRed but adds product, product_num, quan_sex,
     * quan_age and lipin_id fields.
     */
    public static Map<String, String> getSaveRed(String type, String quan_money, String quan_num,
                                                 String quan_area, String shop_id, String product_id,
                                                 String product_num, String quan_sex, String quan_age,
                                                 String quan_content, String quan_img, String jingwei,
                                                 String address, String city_city, String city_name,
                                                 String lipin_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Red_InsertRed);
        params.put("type", type);
        params.put("quan_num", quan_num);
        params.put("quan_money", quan_money);
        params.put("quan_area", quan_area);
        params.put("shop_id", shop_id);
        params.put("product_id", product_id);
        params.put("quan_content", quan_content);
        params.put("quan_img", quan_img);
        params.put("jingwei", jingwei);
        params.put("address", address);
        params.put("city_name", city_name);
        params.put("city_city", city_city);
        params.put("quan_sex", quan_sex);
        params.put("quan_age", quan_age);
        params.put("product_num", product_num);
        params.put("lipin_id", lipin_id);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Paged listing with caller-supplied page and page_count and the openid spelling.
     */
    public static Map<String, String> getGongxiang(String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetGongxiang);
        params.put("page", page);
        params.put("page_count", page_count);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    public static Map<String, String> getSetGongxiang(String product_id, String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_SetGongxiang);
        params.put("product_id", product_id);
        params.put("shop_id", shop_id);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * gongxiang_tidian is forwarded as the caller's string with no numeric check.
     */
    public static Map<String, String> getMakeGongxiang(String shop_id, String product_id, String gongxiang_tidian, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_MakeGongxiang);
        params.put("product_id", product_id);
        params.put("shop_id", shop_id);
        params.put("gongxiang_tidian", gongxiang_tidian);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Carries only the stored ids, under user_id and open_id.
     */
    public static Map<String, String> getCity(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_GetCity);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Builds a product from fourteen caller fields plus the stored ids; picture and
     * product_picture are separate keys and both are signed.
     */
    public static Map<String, String> getAddProduct(String shop_id, String product_name, String product_money,
                                                    String product_price, String product_content,
                                                    String product_picture, String product_youxiao,
                                                    String product_shiyong_guize, String product_shiyong_date,
                                                    String tedian, String is_tuikuan, String is_juhui,
                                                    String picture, String is_mianfei, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Product_AddProduct);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("product_name", product_name);
        params.put("product_money", product_money);
        params.put("product_price", product_price);
        params.put("product_content", product_content);
        params.put("product_picture", product_picture);
        params.put("product_youxiao", product_youxiao);
        params.put("product_shiyong_guize", product_shiyong_guize);
        params.put("product_shiyong_date", product_shiyong_date);
        params.put("tedian", tedian);
        params.put("is_tuikuan", is_tuikuan);
        params.put("is_juhui", is_juhui);
        params.put("is_mianfei", is_mianfei);
        params.put("picture", picture);
        return encrypt(params);
    }

    public static Map<String, String> getMyProduct(String page, String page_count, String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.User_GetMyProduct);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("page", page);
        params.put("page_count", page_count);
        params.put("shop_id", shop_id);
        return encrypt(params);
    }

    /**
     * order_type and shop_id are both taken from the caller; the user ids come from storage.
     */
    public static Map<String, String> getShopOrder(String order_type, String shop_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.User_GetShopOrder);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("order_type", order_type);
        return encrypt(params);
    }

    /**
     * collect is passed through as given, as in colProduct.
     */
    public static Map<String, String> getShopCollect(String shop_id, String collect, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_Collect);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("collect", collect);
        return encrypt(params);
    }

    public static Map<String, String> getAddShopMoney(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Shop_AddShopMoney);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * data_id and zhuanfa_type identify what is being forwarded; both are signed as strings.
     */
    public static Map<String, String> getZhuanFa(String data_id, String zhuanfa_type,  Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_System_ZhuanFa);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("data_id", data_id);
        params.put("zhuanfa_type", zhuanfa_type);
        return encrypt(params);
    }

    public static Map<String, String> searchProduct(String keyword, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_SearchProduct);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("keyword", keyword);
        return encrypt(params);
    }

    /**
     * Attaches user_id but no open_id, unlike editUserInfo.
     */
    public static Map<String, String> updateAvatar(String file, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_UpdateAvatar);
        params.put("user_id", getUserID(context));
        params.put("file", file);
        return encrypt(params);
    }

    /**
     * tel comes from the stored user record via getTel, so this request cannot change the phone
     * number, and it is empty when no record exists.
     */
    public static Map<String, String> editUserInfo(String nickname, String name, String sex, String avatar, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_EditUserInfo);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("nickname", nickname);
        params.put("name", name);
        params.put("sex", sex);
        params.put("tel", getTel(context));
        params.put("avatar", avatar);
        return encrypt(params);
    }

    public static Map<String, String> getMyAccount(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMyAccount);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * money is a string and is not checked for format or sign before signing.
     */
    public static Map<String, String> rechargeAccount(String money, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_RechargeAccount);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("money", money);
        return encrypt(params);
    }

    /**
     * Sends the amount together with the caller-supplied personal details, none of which are
     * checked here.
     */
    public static Map<String, String> getMoney(String money, String user_name, String user_tel, String user_sex,
                                               String user_age, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMoney);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("money", money);
        params.put("user_name", user_name);
        params.put("user_tel", user_tel);
        params.put("user_sex", user_sex);
        params.put("user_age", user_age);
        return encrypt(params);
    }

    /**
     * Needs no user: only service and the fixed client_type "2" are signed.
     */
    public static Map<String, String> getUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_System_GetUpdate);
        params.put("client_type", "2");
        return encrypt(params);
    }

    public static Map<String, String> getMoneyDetailed(String page, String page_count, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_User_GetMoneyDetailed);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("page", page);
        params.put("page_count", page_count);
        return encrypt(params);
    }

    /**
     * Like getPayIndex, this marks the request with client app.
     */
    public static Map<String, String> payRefund(String order_id, String order_num, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Pay_Refund);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("order_id", order_id);
        params.put("order_num", order_num);
        params.put("client", "app");
        return encrypt(params);
    }

    /**
     * Acts on a single order by order_id.
     */
    public static Map<String, String> collect(String order_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_OrderCollect);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("order_id", order_id);
        return encrypt(params);
    }

    /**
     * Always adds a quantity of one.
     */
    public static Map<String, String> addShopCart(String product_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_AddShopCart);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("product_id", product_id);
        params.put("product_num", "1");
        return encrypt(params);
    }

    public static Map<String, String> getShopCart(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetShopCart);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * Same shape as getShopCart; only the service constant differs.
     */
    public static Map<String, String> getShopCartCount(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_GetShopCartCount);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        return encrypt(params);
    }

    /**
     * product_arr and num_arr are single strings, so the caller is responsible for encoding the
     * lists and keeping their entries aligned.
     */
    public static Map<String, String> buyMany(String shop_id, String product_arr, String num_arr, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Product_Buy_many);
        params.put("user_id", getUserID(context));
        params.put("openid", getOpenID(context));
        params.put("shop_id", shop_id);
        params.put("product_arr", product_arr);
        params.put("num_arr", num_arr);
        return encrypt(params);
    }

    public static Map<String, String> getAddress(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_GetAddress);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        return encrypt(params);
    }

    /**
     * addAddress and editAddress share all contact keys; editAddress adds only address_id.
     */
    public static Map<String, String> addAddress(String contact_name, String contact_sex, String contact_tel,
                                                 String contact_address, String contact_address_jingwei,
                                                 String contact_menpai, String is_moren, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_AddAddress);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("contact_name", contact_name);
        params.put("contact_sex", contact_sex);
        params.put("contact_tel", contact_tel);
        params.put("contact_address", contact_address);
        params.put("contact_address_jingwei", contact_address_jingwei);
        params.put("contact_menpai", contact_menpai);
        params.put("is_moren", is_moren);
        return encrypt(params);
    }

    /**
     * delAddress and defaultAddress differ only in their service constants.
     */
    public static Map<String, String> delAddress(String address_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_DelAddress);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("address_id", address_id);
        return encrypt(params);
    }

    public static Map<String, String> defaultAddress(String address_id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_DefaultAddress);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("address_id", address_id);
        return encrypt(params);
    }

    public static Map<String, String> editAddress(String address_id, String contact_name, String contact_sex, String contact_tel,
                                                  String contact_address, String contact_address_jingwei,
                                                  String contact_menpai, String is_moren, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Order_EditAddress);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("address_id", address_id);
        params.put("contact_name", contact_name);
        params.put("contact_sex", contact_sex);
        params.put("contact_tel", contact_tel);
        params.put("contact_address", contact_address);
        params.put("contact_address_jingwei", contact_address_jingwei);
        params.put("contact_menpai", contact_menpai);
        params.put("is_moren", is_moren);
        return encrypt(params);
    }

    /**
     * The receiver's latitude and longitude travel as separate fields and are signed as given.
     */
    public static Map<String, String> queryDeliverFee(String shop_no, String origin_id, String city_code,
                                                      String cargo_price, String receiver_name, String receiver_address,
                                                      String receiver_lat, String receiver_lng, String receiver_phone,
                                                      Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Dada_QueryDeliverFee);
        params.put("user_id", getUserID(context));
        params.put("open_id", getOpenID(context));
        params.put("shop_no", shop_no);
        params.put("origin_id", origin_id);
        params.put("city_code", city_code);
        params.put("cargo_price", cargo_price);
        params.put("receiver_name", receiver_name);
        params.put("receiver_address", receiver_address);
        params.put("receiver_lat", receiver_lat);
        params.put("receiver_lng", receiver_lng);
        params.put("receiver_phone", receiver_phone);
        return encrypt(params);
    }

    /**
     * Sends no user ids; only order_id identifies the request.
     */
    public static Map<String, String> queryDada(String order_id) {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_Dada_Query);
        params.put("order_id", order_id);
        return encrypt(params);
    }

    /**
     * The smallest request: only service and the computed sign.
     */
    public static Map<String, String> getTime() {
        Map<String, String> params = new HashMap<>();
        params.put("service", WebUtil.Service_System_GetTime);
        return encrypt(params);
    }

    /**
     * Re-reads and re-parses the stored user JSON on every call, so a builder that also calls
     * getOpenID parses it twice. With no record it returns "0". A record whose user_id is not a
     * String fails the cast with ClassCastException. A record without the key yields null, which
     * encrypt then signs as the text null.
     */
    private static String getUserID(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("user_id");
        }
        return "0";
    }

    /**
     * Same lookup as getUserID, but the fallback with no stored user is the empty string.
     */
    private static String getOpenID(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("open_id");
        }
        return "";
    }

    /**
     * Used only by editUserInfo; it falls back to the empty string when no user is stored.
     */
    private static String getTel(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("tel");
        }
        return "";
    }

    /**
     * Reads user_json from the dd_user store, where an empty string means no user is stored and
     * null is returned. Otherwise fastjson parses it; a JSON object parses to a JSONObject, which
     * implements Map<String, Object>. Stored JSON that is not an object would fail the unchecked
     * cast at use.
     */
    public static Map<String, Object> getUser(Context context) {
        String json = SharedUtils.getData("dd_user", "user_json", context);
        if (!json.equals("")) {
            return (Map<String, Object>) JSON.parse(json);
        }
        return null;
    }

    /**
     * Clearing dd_home along with dd_user means logging out also discards the visited-shop history
     * and saved map areas. The method always returns true.
     */
    public static boolean exit(Context context) {
        SharedUtils.clear("dd_home", context);
        SharedUtils.clear("dd_user", context);
        return true;
    }

    /**
     * Appends the area to the end of the stored area list with no duplicate check, so saving the
     * same area twice keeps two entries. Unlike selectHistory, it does not handle a null list.
     */
    public static boolean saveMapArea(String area_name, String center_jingwei, String length, Context context) {
        Map<String, Object> area = new HashMap<>();
        area.put("area_name", area_name);
        area.put("center_jingwei", center_jingwei);
        area.put("length", length);
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "area", context);
        list.add(area);
        // The whole list is written back, so any entry added elsewhere between the read and this
        // write would be replaced.
        SharedUtils.saveList("dd_home", "area", list, context);
        return true;
    }

    /**
     * Never returns null: a missing history becomes a new empty list.
     */
    public static List<Map<String, Object>> selectHistory(Context context) {
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "history", context);
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Puts the new shop first, drops older entries with the same shop_id, and caps the list. The
     * size check runs before each add, starting from one entry, so the list grows to at most 21.
     * For example, with 30 distinct stored shops the result is the new one plus the first 20 old
     * ones.
     */
    public static boolean saveHistory(String id, String shop_pic_small, String name,Context context) {
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "history", context);
        List<Map<String, Object>> newlist = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("shop_id",id);
        data.put("shop_name",name);
        data.put("shop_pic_small",shop_pic_small);
        newlist.add(data);
        if (list != null) {
            for(int i=0;i<list.size();i++){
                if(newlist.size()<=20){
                    // Each stored entry must contain shop_id; a missing key makes get return null,
                    // and calling equals on it throws NullPointerException.
                    if(!list.get(i).get("shop_id").equals(id)){
                        newlist.add(list.get(i));
                    }
                }
            }
        }
        // The rebuilt list replaces the stored history completely.
        SharedUtils.saveList("dd_home", "history", newlist, context);
        return true;
    }

    /**
     * position is an index into the stored area list, counted in the order saveMapArea appended
     * the entries.
     */
    public static boolean deleteMapArea(Integer position, Context context) {
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "area", context);
        list.remove(position);
        List<Map<String, Object>> newlist = new ArrayList<>();
        // the entry at position is dropped by skipping it while copying
        for (int i = 0; i < list.size(); i++) {
            // i != position unboxes the Integer, so a null position throws NullPointerException.
            if (i != position) {
                newlist.add(list.get(i));
            }
        }
        SharedUtils.saveList("dd_home", "area", newlist, context);
        return true;
    }

    /**
     * Removes space characters around a "lat,lng" pair. For example, "30.1, 120.2" becomes
     * "30.1,120.2". Input with one part or more than two, such as "30.1" or "1,2,3", becomes "".
     * split drops trailing empty strings, so "30.1," also has one part and gives "". A null input
     * throws NullPointerException.
     */
    private static String checkLatLng(String str) {
        String lat;
        String lng;
        String[] strs = str.split(",");
        if (strs.length == 2) {
            // replace removes every space, including inner ones, but leaves tabs and other
            // whitespace in place.
            lat = strs[0].replace(" ", "");
            lng = strs[1].replace(" ", "");
            return lat + "," + lng;
        } else {
            return "";
        }
    }

    /**
     * Same parsing as checkLatLng, but returns the two cleaned parts as an array, or null instead
     * of "" when the input is not exactly two parts.
     */
    public static String[] checkLatLngArr(String str) {
        String lat;
        String lng;
        String[] strs = str.split(",");
        String[] latlng = new String[2];
        if (strs.length == 2) {
            lat = strs[0].replace(" ", "");
            lng = strs[1].replace(" ", "");
            latlng[0] = lat;
            latlng[1] = lng;
            return latlng;
        } else {
            return null;
        }
    }


    /**
     * Returns "" for an empty path or a file BitmapFactory cannot decode, and a null path throws
     * NullPointerException.
     */
    private static String imageToBase64(String path) {

        if (path.equals("")) return "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of each dimension, so a 4000 by 3000 photo becomes
        // about 1000 by 750, one sixteenth of the pixels.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (bitmap != null) {
            // Re-encodes as JPEG at quality 70, so the uploaded bytes are never the original file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            // Base64.DEFAULT inserts line breaks into long output; these become part of the value
            // that encrypt signs.
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
        } else {
            return "";
        }
    }

    /**
     * 微信支付签名
     */
    public static String genAppSign(List<WXModel> params) {
        // Joins the pairs as key=value& in the list's own order, with no sorting here, so the
        // caller must order the list. For pairs (appid, A) and (noncestr, B), the text is
        // appid=A&noncestr=B&key= followed by WebUtil.WxKey.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).key);
            sb.append('=');
            sb.append(((WXModel) params.get(i)).value);
            sb.append('&');
        }
        // The trailing & from the last pair means key= follows it directly. An empty list hashes
        // just key= plus the key.
        sb.append("key=");
        sb.append(WebUtil.WxKey);
        // Hashes with the xUtils MD5 helper rather than this class's encode, and the secret here
        // is WxKey, not the Secert used by encrypt.
        String appSign = org.xutils.common.util.MD5.md5(sb.toString());
        return appSign;
    }
    /**
     * Encodes the file's raw bytes with no decoding, scaling or re-compression, unlike
     * imageToBase64.
     */
    public static String convertImageToString(String filepath) {
        byte[] bytes = null;
        try {
            InputStream is = new FileInputStream(filepath);
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is printed and reported as "", the same empty result imageToBase64
            // gives for an unreadable image.
            return "";
        }
        // Base64.DEFAULT also adds line breaks here, as in imageToBase64.
        return android.util.Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
