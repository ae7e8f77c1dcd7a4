/*
 * Declares the app's server calls as asynchronous methods. Each takes its inputs plus a Volley
 * Response.Listener that receives a JSONObject, and a Response.ErrorListener for failures. They
 * return nothing, so results arrive only through those callbacks. The callers shown, CallManager
 * and PreLoading, treat a response whose code is 1 as success.
 */
package com.lorvitro.net;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

/**
 * 接口
 */
public interface AppAction {

    /**
     * Phone, password and verification code go in one call; VerifyCode checks a code separately
     * with phone first.
     */
    void Register(String phone, String password, String vcode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void Login(String phone, String password, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * Only the number to be called is sent; CallManager shows the response's msg when code is not
     * 1.
     */
    void OutGoingCall(String callPhone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The target phone comes first, then the card number and card password as separate strings.
     */
    void AccountRecharge(String phone, String cardNum, String cardPwd, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void AccountQuery(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void AccountInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void AccountMore(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void VerifyCode(String phone, String vCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void BackPwd(String phone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The old password comes first, then the new one; swapping them would send each value in the
     * wrong slot.
     */
    void ReTakePwd(String oldPwd, String newPwd, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetHelpInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void UpdateVersion(String v, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetAboutInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetFoundUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetBackNum(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The position is a String here, unlike the int paging arguments of the list methods.
     */
    void loadCallRecord(String position, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBMenu(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * page and page_size are ints placed before the keyword and order strings.
     */
    void GetTBCommody(int page, int page_size, String keyword, String order, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBCommodyDital(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBRecomment(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The category id comes first, before page and pageSize.
     */
    void GetTBListCommody(String cate_id, int page, int pageSize, String order, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBCoupon(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBListMsg(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetTBListReward(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The paging ints are named page and size here, and they come right before the callbacks.
     */
    void GetMyTbQuan(int page, int size, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * This is the only method that takes a File; name is sent alongside it.
     */
    void UploadFile(String name, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetCZorder(int page, int size, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void postSuggest(String content, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * PreLoading calls this at start and reads code and the first element of data.
     */
    void getNewsFromServer(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void getUserInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void getGoodsNum(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * The order is page, then page_size, then the search text.
     */
    void GetMyTBCommody(int page, int page_size, String search, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetZYCommodyDital(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetZYCoupon(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void GetZYTBMenu(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /**
     * Unlike GetTBListCommody, the id comes after page and page_size.
     */
    void GetZYTBMenuList(int page, int page_size, String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void getOpenOrClose(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
