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

public class MD5 {

    private static String encode(String strSrc) {
        char hexChars[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] bytes = strSrc.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (byte b : bytes) {
                chars[k++] = hexChars[b >>> 4 & 0xf];
                chars[k++] = hexChars[b & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> encrypt(Map<String, String> params) {
        Set<String> keySet = params.keySet();
        List<String> list = new ArrayList<>(keySet);
        Collections.sort(list);
        String sign = WebUtil.Secert;
        for (int i = 0; i < list.size(); i++) {
            sign += params.get(list.get(i));
        }
        sign = encode(sign);
        if (sign == null) return null;
        params.put("sign", sign);
        return params;
    }

    public static Map<String, String> getLogin(String reg_tel, String password) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_Login);
        image_path.put("reg_tel", reg_tel);
        image_path.put("password", password);
        return encrypt(image_path);
    }

    public static Map<String, String> getRegister(String reg_tel, String password, String nickname) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_Regist);
        image_path.put("reg_tel", reg_tel);
        image_path.put("password", password);
        image_path.put("nickname", nickname);
        return encrypt(image_path);
    }

    public static Map<String, String> getArea(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_Area);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getNoticeShop(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_NoticeShop);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getAreaShop(String center_jingwei, String length,String hangye_id, String city_name, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_AreaShop);
        image_path.put("center_jingwei", checkLatLng(center_jingwei));
        image_path.put("length", length);
        image_path.put("hangye_id", hangye_id);
        image_path.put("city_name", city_name);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getInfo(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getProductList(String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_ProductList);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> getTalkList(String center_jingwei, String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_GetList);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("center_jingwei", checkLatLng(center_jingwei));
        image_path.put("length", "10000");
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> getHangye(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_HangYe);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getSshop(String center_jingwei, String hangye_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_Shop);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("center_jingwei", checkLatLng(center_jingwei));
        image_path.put("length","5000");
        image_path.put("hangye_id", hangye_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getHangyeAll(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_HangYeAll);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getProductInfo(String product_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("product_id", product_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getProductPinglun(String product_id, String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetproductPinglun);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("product_id", product_id);
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> getProductMore(String product_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetMore);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("product_id", product_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getRedRecord(String red_id, String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_GetRedRecord);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("red_id", red_id);
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> getTalkInfo(String talk_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_GetInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("talk_id", talk_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getShopInfo(String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_GetShopInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_id", shop_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getShopPinglun(String shop_id, String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_GetShopPinglun);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> getTalkPinglun(String talk_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_PingLunList);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("talk_id", talk_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getRedResult(String red_id, String user_city, String user_city_city, String lat,
                                                   String lng, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_GetRedResult);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("red_id", red_id);
        image_path.put("user_city", user_city);
        image_path.put("user_city_city", user_city_city);
        image_path.put("lat", lat);
        image_path.put("lng", lng);
        return encrypt(image_path);
    }

    public static Map<String, String> getRedInfo(String red_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Red_GetRedInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("red_id", red_id);
        return encrypt(image_path);
    }

    public static Map<String, String> saveArea(String area_name, String center_jingwei, String length, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_SaveArea);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("center_jingwei", center_jingwei);
        image_path.put("area_name", area_name);
        image_path.put("length", length);

        return encrypt(image_path);
    }

    public static Map<String, String> talkPl(String talk_id, String content, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_PingLun);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("talk_id", talk_id);
        image_path.put("content", content);

        return encrypt(image_path);
    }

    public static Map<String, String> colProduct(String product_id, String collect, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_Collect);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("product_id", product_id);
        image_path.put("collect", collect);

        return encrypt(image_path);
    }

    public static Map<String, String> uploadImg(String img_path) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_System_UploadImg);
        image_path.put("file", "data:image/png;base64," + imageToBase64(img_path));
        return encrypt(image_path);
    }

    public static Map<String, String> addShop(String order_id, String city_id, String shop_hangye,
                                              String shop_name, String shop_fu_name, String shop_pic_small,
                                              String shop_address, String shop_address_jingwei, String shop_special,
                                              String shop_content, String shop_worktime, String shop_wechat,
                                              String shop_wechat_qrcode, String shop_cert_img, String shop_tel,
                                              String shop_tel1, String m_id, String consume, String picture,
                                              Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_AddShop);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("order_id", order_id);
        image_path.put("city_id", city_id);
        image_path.put("shop_hangye", shop_hangye);
        image_path.put("shop_name", shop_name);
        image_path.put("shop_fu_name", shop_fu_name);
        image_path.put("shop_pic_small", shop_pic_small);
        image_path.put("shop_address", shop_address);
        image_path.put("shop_address_jingwei", shop_address_jingwei);
        image_path.put("shop_special", shop_special);
        image_path.put("shop_content", shop_content);
        image_path.put("shop_worktime", shop_worktime);
        image_path.put("shop_wechat", shop_wechat);
        image_path.put("shop_wechat_qrcode", shop_wechat_qrcode);
        image_path.put("shop_cert_img", shop_cert_img);
        image_path.put("shop_tel", shop_tel);
        image_path.put("shop_tel1", shop_tel1);
        image_path.put("m_id", m_id);
        image_path.put("consume", consume);
        image_path.put("picture", picture);

        return encrypt(image_path);
    }

    public static Map<String, String> makeShopOrder(String shop_name, String shop_user_name, String shop_tel,
                                                    String shop_address, String shop_address_jingwei, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_MakeShopOrder);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_name", shop_name);
        image_path.put("shop_user_name", shop_user_name);
        image_path.put("shop_tel", shop_tel);
        image_path.put("shop_address", shop_address);
        image_path.put("shop_address_jingwei", shop_address_jingwei);

        return encrypt(image_path);
    }

    public static Map<String, String> searchShop(String keyword, String center_jingwei, String length, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_SearchShop);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("keyword", keyword);
        image_path.put("center_jingwei", center_jingwei);
        image_path.put("length", length);
        image_path.put("page", "1");
        image_path.put("page_count", "10");

        return encrypt(image_path);
    }

    public static Map<String, String> productBuy(String product_id, String current_shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_Buy);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("product_id", product_id);
        image_path.put("current_shop_id", current_shop_id);

        return encrypt(image_path);
    }

    public static Map<String, String> getMyOrderList(String order_type, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetOrder);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("order_type", order_type);
        return encrypt(image_path);
    }

    public static Map<String, String> geBanner(String type, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Data_Banner);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("type", type);
        return encrypt(image_path);
    }

    public static Map<String, String> sendCaptcha(String reg_tel) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_SendCaptcha);
        image_path.put("reg_tel", reg_tel);
        return encrypt(image_path);
    }

    public static Map<String, String> sendLogin(String reg_tel, String captcha) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_SendLogin);
        image_path.put("reg_tel", reg_tel);
        image_path.put("captcha", captcha);
        return encrypt(image_path);
    }

    public static Map<String, String> getCollectionInformationList(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetCollectionInformationList);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCollectionGoodsList(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetCollectionGoodsList);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCollectionShopList(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetCollectionShopList);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCheckShopOrder(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_CheckShopOrder);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCommitOrder(String product_id, String order_id, String order_num,
                                                     String total_price, String discount, String cost,
                                                     String goumai_num, String user_tel, String type,
                                                     String delive_type, String peisong_money,
                                                     String delive_address, String delive_jingwei,
                                                     String deliveryNo, String note, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_CommitOrder);
        image_path.put("product_id", product_id);
        image_path.put("order_id", order_id);
        image_path.put("order_num", order_num);
        image_path.put("total_price", total_price);
        image_path.put("discount", discount);
        image_path.put("cost", cost);
        image_path.put("goumai_num", goumai_num);
        image_path.put("user_tel", user_tel);
        image_path.put("type", type);
        image_path.put("delive_type", delive_type);
        image_path.put("peisong_money", peisong_money);
        image_path.put("delive_address", delive_address);
        image_path.put("delive_jingwei", delive_jingwei);
        image_path.put("deliveryNo", deliveryNo);
        image_path.put("note", note);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCommitOrderMany(String shop_id, String order_id, String order_num,
                                                         String total_price, String discount, String cost,
                                                         String goumai_num, String user_tel, String type,
                                                         String delive_type, String peisong_money,
                                                         String delive_address, String delive_jingwei,
                                                         String deliveryNo, String note, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_CommitOrderMany);
        image_path.put("shop_id", shop_id);
        image_path.put("order_id", order_id);
        image_path.put("order_num", order_num);
        image_path.put("total_price", total_price);
        image_path.put("discount", discount);
        image_path.put("cost", cost);
        image_path.put("goumai_num", goumai_num);
        image_path.put("user_tel", user_tel);
        image_path.put("type", type);
        image_path.put("delive_type", delive_type);
        image_path.put("peisong_money", peisong_money);
        image_path.put("delive_address", delive_address);
        image_path.put("delive_jingwei", delive_jingwei);
        image_path.put("deliveryNo", deliveryNo);
        image_path.put("note", note);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> delShopCart(String shop_id, String product_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_DelShopCartWithId);
        image_path.put("shop_id", shop_id);
        image_path.put("product_id", product_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getPayIndex(String order_id, String order_num, String cost, Integer type, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Pay_Index);
        image_path.put("order_id", order_id);
        image_path.put("order_num", order_num);
        image_path.put("cost", cost);
        switch (type) {
            case 1:
                image_path.put("type", "wechat");
                break;
            case 2:
                image_path.put("type", "alipay");
                break;
            case 3:
                image_path.put("type", "credit");
                break;
        }
        image_path.put("client", "app");
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getMyShop(String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMyShop);
        image_path.put("shop_id", shop_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getMyShopDetail(String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMyShopDetail);
        image_path.put("shop_id", shop_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getInsertRed(String type, String quan_num, String quan_money,
                                                   String quan_area, String quan_content, String quan_img,
                                                   String jingwei, String address, String city_city,
                                                   String city_name, String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Red_InsertRed);
        image_path.put("type", type);
        image_path.put("quan_num", quan_num);
        image_path.put("quan_money", quan_money);
        image_path.put("quan_area", quan_area);
        image_path.put("quan_content", quan_content);
        image_path.put("quan_img", quan_img);
        image_path.put("jingwei", jingwei);
        image_path.put("address", address);
        image_path.put("city_city", city_city);
        image_path.put("city_name", city_name);
        image_path.put("shop_id", shop_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getTalkZan(String talk_id, Integer state, Context context) {
        String collect = "0";
        if (state == 1) {
            collect = "0";
        } else {
            collect = "1";
        }
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_Zan);
        image_path.put("talk_id", talk_id);
        image_path.put("collect", collect);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getTalkCollect(String talk_id, Integer state, Context context) {
        String collect = "0";
        if (state == 1) {
            collect = "1";
        } else {
            collect = "0";
        }
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Talk_Collect);
        image_path.put("talk_id", talk_id);
        image_path.put("collect", collect);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getMyOrderInfo(String order_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetOrderInfo);
        image_path.put("order_id", order_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getUserRedList(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetUserRed);
        image_path.put("page", "1");
        image_path.put("page_count", "100");
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getUserRedOutList(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetUserRedOut);
        image_path.put("page", "1");
        image_path.put("page_count", "100");
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getAddPinglun(String pinglun_vid, String pinglun_content, String xing_ji,
                                                    String is_niming, String picture, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_AddPingLun);
        image_path.put("pinglun_vid", pinglun_vid);
        image_path.put("pinglun_content", pinglun_content);
        image_path.put("xing_ji", xing_ji);
        image_path.put("is_niming", is_niming);
        image_path.put("picture", picture);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getUserInfo(String user_id, String open_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetUserInfo);
        image_path.put("user_id", user_id);
        image_path.put("open_id", open_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getMoneyInfo(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMoneyInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getDiscountInfo(String shop_id, String product_id, String order_num,
                                                      String goumai_num, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_GetDiscountInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("product_id", product_id);
        image_path.put("order_num", order_num);
        image_path.put("goumai_num", goumai_num);
        return encrypt(image_path);
    }

    public static Map<String, String> getOrderCount(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetOrderCount);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getShopProduct(String shop_id, String status, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_GetShopProduct);
        image_path.put("shop_id", shop_id);
        image_path.put("status", status);
        return encrypt(image_path);
    }

    public static Map<String, String> getSaveRed(String type, String quan_money, String quan_num,
                                                 String quan_area, String shop_id, String product_id,
                                                 String product_num, String quan_sex, String quan_age,
                                                 String quan_content, String quan_img, String jingwei,
                                                 String address, String city_city, String city_name,
                                                 String lipin_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Red_InsertRed);
        image_path.put("type", type);
        image_path.put("quan_num", quan_num);
        image_path.put("quan_money", quan_money);
        image_path.put("quan_area", quan_area);
        image_path.put("shop_id", shop_id);
        image_path.put("product_id", product_id);
        image_path.put("quan_content", quan_content);
        image_path.put("quan_img", quan_img);
        image_path.put("jingwei", jingwei);
        image_path.put("address", address);
        image_path.put("city_name", city_name);
        image_path.put("city_city", city_city);
        image_path.put("quan_sex", quan_sex);
        image_path.put("quan_age", quan_age);
        image_path.put("product_num", product_num);
        image_path.put("lipin_id", lipin_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getGongxiang(String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetGongxiang);
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getSetGongxiang(String product_id, String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_SetGongxiang);
        image_path.put("product_id", product_id);
        image_path.put("shop_id", shop_id);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getMakeGongxiang(String shop_id, String product_id, String gongxiang_tidian, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_MakeGongxiang);
        image_path.put("product_id", product_id);
        image_path.put("shop_id", shop_id);
        image_path.put("gongxiang_tidian", gongxiang_tidian);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getCity(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_GetCity);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getAddProduct(String shop_id, String product_name, String product_money,
                                                    String product_price, String product_content,
                                                    String product_picture, String product_youxiao,
                                                    String product_shiyong_guize, String product_shiyong_date,
                                                    String tedian, String is_tuikuan, String is_juhui,
                                                    String picture, String is_mianfei, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Product_AddProduct);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("product_name", product_name);
        image_path.put("product_money", product_money);
        image_path.put("product_price", product_price);
        image_path.put("product_content", product_content);
        image_path.put("product_picture", product_picture);
        image_path.put("product_youxiao", product_youxiao);
        image_path.put("product_shiyong_guize", product_shiyong_guize);
        image_path.put("product_shiyong_date", product_shiyong_date);
        image_path.put("tedian", tedian);
        image_path.put("is_tuikuan", is_tuikuan);
        image_path.put("is_juhui", is_juhui);
        image_path.put("is_mianfei", is_mianfei);
        image_path.put("picture", picture);
        return encrypt(image_path);
    }

    public static Map<String, String> getMyProduct(String page, String page_count, String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.User_GetMyProduct);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        image_path.put("shop_id", shop_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getShopOrder(String order_type, String shop_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.User_GetShopOrder);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("order_type", order_type);
        return encrypt(image_path);
    }

    public static Map<String, String> getShopCollect(String shop_id, String collect, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_Collect);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("collect", collect);
        return encrypt(image_path);
    }

    public static Map<String, String> getAddShopMoney(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Shop_AddShopMoney);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getZhuanFa(String data_id, String zhuanfa_type,  Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_System_ZhuanFa);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("data_id", data_id);
        image_path.put("zhuanfa_type", zhuanfa_type);
        return encrypt(image_path);
    }

    public static Map<String, String> searchProduct(String keyword, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_SearchProduct);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("keyword", keyword);
        return encrypt(image_path);
    }

    public static Map<String, String> updateAvatar(String file, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_UpdateAvatar);
        image_path.put("user_id", getUserID(context));
        image_path.put("file", file);
        return encrypt(image_path);
    }

    public static Map<String, String> editUserInfo(String nickname, String name, String sex, String avatar, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_EditUserInfo);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("nickname", nickname);
        image_path.put("name", name);
        image_path.put("sex", sex);
        image_path.put("tel", getTel(context));
        image_path.put("avatar", avatar);
        return encrypt(image_path);
    }

    public static Map<String, String> getMyAccount(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMyAccount);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> rechargeAccount(String money, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_RechargeAccount);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("money", money);
        return encrypt(image_path);
    }

    public static Map<String, String> getMoney(String money, String user_name, String user_tel, String user_sex,
                                               String user_age, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMoney);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("money", money);
        image_path.put("user_name", user_name);
        image_path.put("user_tel", user_tel);
        image_path.put("user_sex", user_sex);
        image_path.put("user_age", user_age);
        return encrypt(image_path);
    }

    public static Map<String, String> getUpdate() {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_System_GetUpdate);
        image_path.put("client_type", "2");
        return encrypt(image_path);
    }

    public static Map<String, String> getMoneyDetailed(String page, String page_count, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_User_GetMoneyDetailed);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("page", page);
        image_path.put("page_count", page_count);
        return encrypt(image_path);
    }

    public static Map<String, String> payRefund(String order_id, String order_num, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Pay_Refund);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("order_id", order_id);
        image_path.put("order_num", order_num);
        image_path.put("client", "app");
        return encrypt(image_path);
    }

    public static Map<String, String> collect(String order_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_OrderCollect);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("order_id", order_id);
        return encrypt(image_path);
    }

    public static Map<String, String> addShopCart(String product_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_AddShopCart);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("product_id", product_id);
        image_path.put("product_num", "1");
        return encrypt(image_path);
    }

    public static Map<String, String> getShopCart(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetShopCart);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> getShopCartCount(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_GetShopCartCount);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> buyMany(String shop_id, String product_arr, String num_arr, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Product_Buy_many);
        image_path.put("user_id", getUserID(context));
        image_path.put("openid", getOpenID(context));
        image_path.put("shop_id", shop_id);
        image_path.put("product_arr", product_arr);
        image_path.put("num_arr", num_arr);
        return encrypt(image_path);
    }

    public static Map<String, String> getAddress(Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_GetAddress);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        return encrypt(image_path);
    }

    public static Map<String, String> addAddress(String contact_name, String contact_sex, String contact_tel,
                                                 String contact_address, String contact_address_jingwei,
                                                 String contact_menpai, String is_moren, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_AddAddress);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("contact_name", contact_name);
        image_path.put("contact_sex", contact_sex);
        image_path.put("contact_tel", contact_tel);
        image_path.put("contact_address", contact_address);
        image_path.put("contact_address_jingwei", contact_address_jingwei);
        image_path.put("contact_menpai", contact_menpai);
        image_path.put("is_moren", is_moren);
        return encrypt(image_path);
    }

    public static Map<String, String> delAddress(String address_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_DelAddress);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("address_id", address_id);
        return encrypt(image_path);
    }

    public static Map<String, String> defaultAddress(String address_id, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_DefaultAddress);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("address_id", address_id);
        return encrypt(image_path);
    }

    public static Map<String, String> editAddress(String address_id, String contact_name, String contact_sex, String contact_tel,
                                                  String contact_address, String contact_address_jingwei,
                                                  String contact_menpai, String is_moren, Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Order_EditAddress);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("address_id", address_id);
        image_path.put("contact_name", contact_name);
        image_path.put("contact_sex", contact_sex);
        image_path.put("contact_tel", contact_tel);
        image_path.put("contact_address", contact_address);
        image_path.put("contact_address_jingwei", contact_address_jingwei);
        image_path.put("contact_menpai", contact_menpai);
        image_path.put("is_moren", is_moren);
        return encrypt(image_path);
    }

    public static Map<String, String> queryDeliverFee(String shop_no, String origin_id, String city_code,
                                                      String cargo_price, String receiver_name, String receiver_address,
                                                      String receiver_lat, String receiver_lng, String receiver_phone,
                                                      Context context) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Dada_QueryDeliverFee);
        image_path.put("user_id", getUserID(context));
        image_path.put("open_id", getOpenID(context));
        image_path.put("shop_no", shop_no);
        image_path.put("origin_id", origin_id);
        image_path.put("city_code", city_code);
        image_path.put("cargo_price", cargo_price);
        image_path.put("receiver_name", receiver_name);
        image_path.put("receiver_address", receiver_address);
        image_path.put("receiver_lat", receiver_lat);
        image_path.put("receiver_lng", receiver_lng);
        image_path.put("receiver_phone", receiver_phone);
        return encrypt(image_path);
    }

    public static Map<String, String> queryDada(String order_id) {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_Dada_Query);
        image_path.put("order_id", order_id);
        return encrypt(image_path);
    }

    public static Map<String, String> getTime() {
        Map<String, String> image_path = new HashMap<>();
        image_path.put("service", WebUtil.Service_System_GetTime);
        return encrypt(image_path);
    }

    private static String getUserID(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("user_id");
        }
        return "0";
    }

    private static String getOpenID(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("open_id");
        }
        return "";
    }

    private static String getTel(Context context) {
        Map<String, Object> user = getUser(context);
        if (user != null) {
            return (String) user.get("tel");
        }
        return "";
    }

    public static Map<String, Object> getUser(Context context) {
        String json = SharedUtils.getData("dd_user", "user_json", context);
        if (!json.equals("")) {
            return (Map<String, Object>) JSON.parse(json);
        }
        return null;
    }

    public static boolean exit(Context context) {
        SharedUtils.clear("dd_home", context);
        SharedUtils.clear("dd_user", context);
        return true;
    }

    public static boolean saveMapArea(String area_name, String center_jingwei, String length, Context context) {
        Map<String, Object> area = new HashMap<>();
        area.put("area_name", area_name);
        area.put("center_jingwei", center_jingwei);
        area.put("length", length);
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "area", context);
        list.add(area);
        SharedUtils.saveList("dd_home", "area", list, context);
        return true;
    }

    public static List<Map<String, Object>> selectHistory(Context context) {
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "history", context);
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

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
                    if(!list.get(i).get("shop_id").equals(id)){
                        newlist.add(list.get(i));
                    }
                }
            }
        }
        SharedUtils.saveList("dd_home", "history", newlist, context);
        return true;
    }

    public static boolean deleteMapArea(Integer position, Context context) {
        List<Map<String, Object>> list = SharedUtils.getList("dd_home", "area", context);
        list.remove(position);
        List<Map<String, Object>> newlist = new ArrayList<>();
        // the entry at position is dropped by skipping it while copying
        for (int i = 0; i < list.size(); i++) {
            if (i != position) {
                newlist.add(list.get(i));
            }
        }
        SharedUtils.saveList("dd_home", "area", newlist, context);
        return true;
    }

    private static String checkLatLng(String str) {
        String lat;
        String lng;
        String[] strs = str.split(",");
        if (strs.length == 2) {
            lat = strs[0].replace(" ", "");
            lng = strs[1].replace(" ", "");
            return lat + "," + lng;
        } else {
            return "";
        }
    }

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


    private static String imageToBase64(String path) {

        if (path.equals("")) return "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
        } else {
            return "";
        }
    }

    /**
     * 微信支付签名
     */
    public static String genAppSign(List<WXModel> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).key);
            sb.append('=');
            sb.append(((WXModel) params.get(i)).value);
            sb.append('&');
        }
        sb.append("key=");
        sb.append(WebUtil.WxKey);
        String appSign = org.xutils.common.util.MD5.md5(sb.toString());
        return appSign;
    }
    public static String convertImageToString(String filepath) {
        byte[] bytes = null;
        try {
            InputStream is = new FileInputStream(filepath);
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return android.util.Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
