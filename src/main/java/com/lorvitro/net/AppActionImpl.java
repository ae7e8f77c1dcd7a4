/*
 * Turns each app action into one HTTP request to the backend and adds it to this instance's Volley
 * queue. The parsed JSON reply goes to the caller's listener, and any failure goes to the error
 * listener. Every method except getOpenOrClose builds a path-and-query string, appends a sign,
 * prefixes Configure.server plus "api/", wraps the URL in a JsonObjectRequest, sets a 15000 ms
 * retry policy and enqueues it. The sign is the value of MD5.toMD5 over the action name, a phone
 * number, Configure.sign_key and Configure.agent_id. Register, Login, AccountRecharge, VerifyCode
 * and BackPwd take the phone as an argument, while the rest read it from the UserConfig object
 * captured at construction. Methods return as soon as the request is queued, and results arrive
 * later through the callbacks.
 */
package com.lorvitro.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvitro.entity.Configure;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.tools.MD5;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 接口实现
 */
public class AppActionImpl implements AppAction {

    /**
     * Every method of this instance adds its request here. Volley.newRequestQueue creates and
     * starts the queue in the constructor, so each AppActionImpl owns a separate queue with its
     * own dispatcher threads.
     */
    RequestQueue requestQueue;

    /**
     * Fetched once in the constructor and never reassigned. Methods read config.phone each time
     * they run, so a phone stored in this same object after construction is seen by later calls.
     */
    private UserConfig config;

    /**
     * The context is used only to build the request queue; no network work happens at
     * construction.
     */
    public AppActionImpl(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        config = UserConfig.instance();
    }

    /**
     * 注册
     *
     * @param phone
     * @param password
     * @param vcode
     * @param listener
     * @param errorListener
     */
    @Override
    public void Register(String phone, String password, String vcode, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {

        // Builds the registration query from the caller's phone, password and code. The phone
        // argument, not config.phone, goes into both the query and the sign, so this call does not
        // depend on UserConfig holding a phone yet.
        StringBuffer strb = new StringBuffer();
        // Values are concatenated without URL encoding, so each argument must be free of
        // characters such as &, = or spaces that would alter the query. Only the methods below
        // that call Uri.encode escape their text.
        strb.append("User/userReg?phone=" + phone);
        strb.append("&pwd=" + password);
        strb.append("&vcode=" + vcode);
        strb.append("&agent_id=" + Configure.agent_id);
        // The sign covers only the action name, phone, key and agent id; password and code do not
        // change it. For phone "123" the hashed input is "userReg123" followed by the values of
        // Configure.sign_key and Configure.agent_id, in that order. In every signed method of this
        // class the action prefix equals the last path segment of the endpoint.
        strb.append("&sign="
                + MD5.toMD5("userReg" + phone + Configure.sign_key + Configure.agent_id));

        // "api/" is appended directly to Configure.server, so the server value has to end in a
        // slash for the path segments to separate.
        String url = Configure.server + "api/" + strb.toString();

        // A null JSON request means Volley sends this POST with no body, and every parameter
        // travels in the query string. A reply that does not parse as a JSONObject reaches
        // errorListener as a parse error instead of reaching listener.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);
        // Worked timing: the first attempt waits 15000 ms. With Volley's default of one retry and
        // a backoff multiplier of 1, a timed-out attempt is retried once with a 30000 ms timeout
        // before errorListener fires. Every method here sets the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add returns at once, and Volley delivers the callbacks later on the main thread, so
        // callers cannot read a result when this method returns.
        requestQueue.add(request);
    }

    /**
     * 登陆
     *
     * @param phone         账号
     * @param password      密码
     * @param listener
     * @param errorListener
     */
    @Override
    public void Login(String phone, String password, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // Same shape as Register without the code. The phone argument feeds both the query and the
        // sign, so login works before config.phone has been stored.
        StringBuffer strb = new StringBuffer();
        strb.append("User/userLogin?phone=" + phone);
        strb.append("&pwd=" + password);
        strb.append("&agent_id=" + Configure.agent_id);
        // Hash input is "userLogin" + phone + sign_key + agent_id. Changing the phone changes the
        // sign, while the password has no effect on it.
        strb.append("&sign="
                + MD5.toMD5("userLogin" + phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * 拨打电话
     *
     * @param callPhone
     * @param listener
     * @param errorListener
     */
    @Override
    public void OutGoingCall(String callPhone, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // The stored phone fills both phone and caller, and the argument fills called. If
        // config.phone is null, string concatenation writes the text "null" into both the query
        // and the hash input.
        StringBuffer strb = new StringBuffer();
        strb.append("Voip/call?phone=" + config.phone);
        strb.append("&caller=" + config.phone);
        strb.append("&called=" + callPhone);
        strb.append("&agent_id=" + Configure.agent_id);
        // Only "call" and the stored phone enter the sign, so the dialled number does not change
        // it.
        strb.append("&sign="
                + MD5.toMD5("call" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * 账号充值
     *
     * @param phone
     * @param cardNum
     * @param cardPwd
     * @param listener
     * @param errorListener
     */
    @Override
    public void AccountRecharge(String phone, String cardNum, String cardPwd,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The phone argument is sent twice, as phone and as to. Card number and card password are
        // appended raw, so they must already be URL-safe.
        StringBuffer strb = new StringBuffer();
        strb.append("Pay/recharge?phone=" + phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&to=" + phone);
        strb.append("&cardnum=" + cardNum);
        strb.append("&cardpwd=" + cardPwd);
        // The sign uses "recharge" and the phone argument; the card values are not part of it.
        strb.append("&sign="
                + MD5.toMD5("recharge" + phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * 账号查询
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void AccountQuery(Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {

        // Queries User/getUser for the stored phone. getUserInfo signs with the same "getUser"
        // prefix but posts to Fx/getUser, so only the path tells the two requests apart.
        StringBuffer strb = new StringBuffer();
        strb.append("User/getUser?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("getUser" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 账号详情
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void AccountInfo(Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // Requests Ad/getAd for the stored phone, sending just phone, agent_id and sign.
        StringBuffer strb = new StringBuffer();
        strb.append("Ad/getAd?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("getAd" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 更多界面数据
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void AccountMore(Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // Requests More/moreIco for the stored phone with the same three parameters as the other
        // read-only calls.
        StringBuffer strb = new StringBuffer();
        strb.append("More/moreIco?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("moreIco" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param vCode
     * @param listener
     * @param errorListener
     */
    @Override
    public void VerifyCode(String phone, String vCode,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses the phone argument rather than config.phone, so a code can be requested before any
        // phone is stored.
        StringBuffer strb = new StringBuffer();
        strb.append("Msg/sendMsg?phone=" + phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("sendMsg" + phone + Configure.sign_key + Configure.agent_id));
        // The time parameter comes after the sign and carries Configure.vcode_time. It is not in
        // the hash input, so changing vcode_time leaves the sign unchanged.
        strb.append("&time=" + Configure.vcode_time);
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 找回密码
     *
     * @param phone
     * @param listener
     * @param errorListener
     */
    @Override
    public void BackPwd(String phone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses the phone argument, so password recovery does not depend on a stored phone. The
        // sign prefix is "findPwd".
        StringBuffer strb = new StringBuffer();
        strb.append("User/findPwd?phone=" + phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("findPwd" + phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 重置密码
     *
     * @param oldPwd
     * @param newPwd
     * @param listener
     * @param errorListener
     */
    @Override
    public void ReTakePwd(String oldPwd, String newPwd, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // The stored phone identifies the account, and newPwd is sent unencoded as pwd.
        StringBuffer strb = new StringBuffer();
        strb.append("User/rePwd?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&pwd=" + newPwd);
        // The sign covers "rePwd" and the stored phone only, so the new password value does not
        // alter it.
        strb.append("&sign="
                + MD5.toMD5("rePwd" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 帮助中心
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetHelpInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests More/help for the stored phone with phone, agent_id and sign only.
        StringBuffer strb = new StringBuffer();
        strb.append("More/help?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("help" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 版本更新
     *
     * @param v
     * @param listener
     * @param errorListener
     */
    @Override
    public void UpdateVersion(String v, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // model is always the literal "android".
        StringBuffer strb = new StringBuffer();
        strb.append("More/updateApp?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&model=android");
        // The argument v is appended unchanged as the v parameter.
        strb.append("&v=" + v);
        // Only "updateApp" and the stored phone enter the sign; model and v do not.
        strb.append("&sign="
                + MD5.toMD5("updateApp" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 关于我们
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetAboutInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests More/aboutUs for the stored phone with phone, agent_id and sign.
        StringBuffer strb = new StringBuffer();
        strb.append("More/aboutUs?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("aboutUs" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 发现
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetFoundUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Ad/getFindUrl for the stored phone with the same three parameters.
        StringBuffer strb = new StringBuffer();
        strb.append("Ad/getFindUrl?phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("getFindUrl" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 获取拨打电话回拨号码
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetBackNum(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // The "?" is appended alone and "phone=" follows without a leading &. The result,
        // "Voip/callbackNum?phone=...", matches the inline form used by Register and Login.
        strb.append("Voip/callbackNum?");
        strb.append("phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        strb.append("&sign="
                + MD5.toMD5("callbackNum" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 请求通话记录
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void loadCallRecord(String position, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages the call log of the stored phone.
        StringBuffer strb = new StringBuffer();
        strb.append("Voip/callLog?");
        strb.append("&phone=" + config.phone);
        strb.append("&agent_id=" + Configure.agent_id);
        // position is sent raw as p, so it must already be URL-safe.
        strb.append("&p=" + position);
        strb.append("&num=");
        strb.append("&sign="
                + MD5.toMD5("callLog" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + strb.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
                null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 获取淘宝菜单
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBMenu(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Datk/getCate for the stored phone; no paging or filter values are sent.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getCate?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("getCate" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 获取淘宝模块商品
     *
     * @param page
     * @param page_size
     * @param keyword
     * @param order
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBCommody(int page, int page_size, String keyword, String order, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages goods with decimal page and page_size values.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getGoods?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        // Here the sign precedes the paging values. None of those values enter the hash, so their
        // position and content do not affect it.
        str.append("&sign="
                + MD5.toMD5("getGoods" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&page=" + page);
        str.append("&page_size=" + page_size);
        // Uri.encode percent-encodes the keyword as UTF-8, so "a b" becomes "a%20b". A null
        // keyword makes Uri.encode return null, which concatenates as the text "null".
        str.append("&search=" + Uri.encode(keyword));
        // order is appended raw, unlike keyword.
        str.append("&order=" + order);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取商品详情
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBCommodyDital(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // gid is appended raw after the sign and is sent as gid. The favourites detail call sends
        // its identifier as id instead.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getGoodsDetail?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("getGoodsDetail" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&gid=" + gid);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 首页推荐商品
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBRecomment(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Datk/tuijGoods for the stored phone with phone, agent_id and sign only.
        StringBuffer str = new StringBuffer();
        str.append("Datk/tuijGoods?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("tuijGoods" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 根据菜单获取商品
     *
     * @param cate_id
     * @param page
     * @param pageSize
     * @param order
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBListCommody(String cate_id, int page, int pageSize, String order, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages goods of one category. cate_id and order are appended raw, and pageSize is sent as
        // page_size.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getCateGoods?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        // The sign covers "getCateGoods" and the stored phone, so category and paging values do
        // not change it.
        str.append("&sign=" + MD5.toMD5("getCateGoods" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&cate_id=" + cate_id);
        str.append("&page=" + page);
        str.append("&page_size=" + pageSize);
        str.append("&order=" + order);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取淘宝优惠券
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBCoupon(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // gid is sent as gid to Datk/getQuanLink. The sign prefix "getQuanLink" matches that path.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getQuanLink?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("getQuanLink" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&gid=" + gid);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取订单信息
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBListMsg(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The argument named gid is sent as order_sn.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getOrderInfo?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("getOrderInfo" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&order_sn=" + gid);
        String url = Configure.server + "api/" + str.toString();
        // This is the only request in this class sent as GET. With a null JSON request Volley
        // sends no body, so the server gets the same query string as the POST methods would send.
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 领取订单奖励
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetTBListReward(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The argument named gid is again sent as order_sn, but this request is a POST to
        // Datk/receiveOrderPrice.
        StringBuffer str = new StringBuffer();
        str.append("Datk/receiveOrderPrice?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("receiveOrderPrice" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&order_sn=" + gid);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取我的淘宝优惠券
     *
     * @param page
     * @param size
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetMyTbQuan(int page, int size, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages the stored phone's coupons. size is sent as page_size.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getCoupons?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getCoupons" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&page=" + page);
        str.append("&page_size=" + size);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 上传用户昵称以及头像
     *
     * @param name
     * @param file
     * @param listener
     * @param errorListener
     */
    @Override
    public void UploadFile(String name, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends nickname and icon path in the query and the icon bytes as the request body.
        StringBuffer str = new StringBuffer();
        str.append("Fx/uploadUserInfo?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("uploadUserInfo" + config.phone + Configure.sign_key + Configure.agent_id));
        // The nickname is percent-encoded, so spaces and non-ASCII characters survive in the
        // query.
        str.append("&nickname=" + Uri.encode(name));
        // A File concatenates as its path, so usericon carries the path string. When file is null
        // it carries the text "null".
        str.append("&usericon=" + file);
        String url = Configure.server + "api/" + str.toString();
        // The anonymous subclass replaces JsonObjectRequest's empty body with the file contents.
        // Volley asks for the body on each attempt, so a retry after a timeout reads the file
        // again.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener) {
            // Volley asks for the body on its network thread, so the file is read there.
            @Override
            public byte[] getBody() {
                // The array is sized from file.length() cast to int, so files must stay under
                // Integer.MAX_VALUE bytes. A missing file reports length 0, and a 2048-byte file
                // yields a 2048-byte array for readFully to fill.
                byte[] body = new byte[file == null ? 0 : (int) file.length()];
                try {
                    if (file != null) {
                        // Opening a missing file throws FileNotFoundException, which the catch
                        // below handles, leaving an empty body.
                        DataInputStream in = new DataInputStream(new FileInputStream(file));
                        // readFully throws EOFException if the file shrank after its length was
                        // taken. That exception is also caught, and the array keeps zeros where
                        // bytes were not read.
                        in.readFully(body);
                        in.close();
                    }
                } catch (IOException e) {
                    // The failure is only printed, and the request still goes out with whatever
                    // the array holds. errorListener hears only about network or response
                    // failures.
                    e.printStackTrace();
                }
                return body;
            }

            // The raw bytes are labelled application/octet-stream instead of JsonObjectRequest's
            // JSON content type.
            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取充值记录
     *
     * @param page
     * @param size
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetCZorder(int page, int size, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages the stored phone's recharge log from Pay/payLog. size is sent as page_size.
        StringBuffer str = new StringBuffer();
        str.append("Pay/payLog?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("payLog" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&page=" + page);
        str.append("&page_size=" + size);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 提交意见反馈
     *
     * @param content
     * @param listener
     * @param errorListener
     */
    @Override
    public void postSuggest(String content, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Submits feedback for the stored phone.
        StringBuffer str = new StringBuffer();
        str.append("More/feedBack?phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        // Uri.encode escapes the feedback text, so line breaks and & inside it do not break the
        // query.
        str.append("&contents=" + Uri.encode(content));
        // The sign covers "feedBack" and the stored phone only, so the contents do not change it.
        str.append("&sign=" + MD5.toMD5("feedBack" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 获取最新通知
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void getNewsFromServer(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Ad/getNews for the stored phone with phone, agent_id and sign.
        StringBuffer str = new StringBuffer();
        str.append("Ad/getNews?phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getNews" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取用户相关信息
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void getUserInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Posts to Fx/getUser, yet signs with "getUser", the same prefix as AccountQuery's
        // User/getUser call.
        StringBuffer str = new StringBuffer();
        str.append("Fx/getUser?phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getUser" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取商品数量
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void getGoodsNum(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Datk/getGoodsNum for the stored phone with the three common parameters.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getGoodsNum?phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getGoodsNum" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取收藏的商品列表
     *
     * @param page
     * @param page_size
     * @param search
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetMyTBCommody(int page, int page_size, String search, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Pages the Datk/getZyGoods list with decimal page values.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getZyGoods?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getZyGoods" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&page=" + page);
        str.append("&page_size=" + page_size);
        // search is percent-encoded like the keyword in GetTBCommody; null becomes the text
        // "null".
        str.append("&search=" + Uri.encode(search));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取我的收藏商品详情
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetZYCommodyDital(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // "?" is followed directly by "phone=", and the argument is sent as id rather than gid.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getZyGoodsDetail?");
        str.append("phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getZyGoodsDetail" + config.phone + Configure.sign_key + Configure.agent_id));
        // The identifier is not in the hash input, so different items share one sign for a given
        // phone.
        str.append("&id=" + gid);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取收藏的商品优惠券
     *
     * @param gid
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetZYCoupon(String gid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends the identifier as id to Datk/getZyQuanLink. The sign prefix "getZyQuanLink"
        // matches that path.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getZyQuanLink?");
        str.append("phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign=" + MD5.toMD5("getZyQuanLink" + config.phone + Configure.sign_key + Configure.agent_id));
        str.append("&id=" + gid);
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * 获取我的收藏商品菜单
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetZYTBMenu(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests Datk/getZyCate for the stored phone with phone, agent_id and sign only.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getZyCate?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&sign="
                + MD5.toMD5("getZyCate" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 根据分类获取商品
     *
     * @param page
     * @param page_size
     * @param id
     * @param listener
     * @param errorListener
     */
    @Override
    public void GetZYTBMenuList(int page, int page_size, String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The argument id is sent as cate_id, along with page and page_size.
        StringBuffer str = new StringBuffer();
        str.append("Datk/getZyCateGoods?");
        str.append("&phone=" + config.phone);
        str.append("&agent_id=" + Configure.agent_id);
        str.append("&cate_id=" + id);
        str.append("&page=" + page);
        str.append("&page_size=" + page_size);

        // Here the sign is appended last, after the paging values. Parameter order does not affect
        // the hash, which uses only "getZyCateGoods" and the stored phone.
        str.append("&sign="
                + MD5.toMD5("getZyCateGoods" + config.phone + Configure.sign_key + Configure.agent_id));
        String url = Configure.server + "api/" + str.toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * 判断开启和关闭
     *
     * @param listener
     * @param errorListener
     */
    @Override
    public void getOpenOrClose(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // This is the only request without query, phone, agent_id or sign. It posts to jzh.php
        // directly under Configure.server, outside "api/", so it can run before UserConfig holds a
        // phone.
        String url = Configure.server + "jzh.php";
        // The reply still has to parse as a JSON object; otherwise errorListener receives a parse
        // error.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same 15000 ms retry policy and queue as every other call in this class.
        requestQueue.add(request);
    }


}
