/*
 * Keeps one process-wide Retrofit client and ApiService and sends trajectory-status reports
 * through them. initRetrofit must run with a base URL before getApiService, which builds the
 * service lazily from the current Retrofit. reportingException builds the JSON body, sends it
 * asynchronously and passes the outcome to a ReportingListener.
 */
package com.pritenia.yingyanlirary.net;

import com.google.gson.Gson;
import com.pritenia.yingyanlirary.utils.LogUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitUtil {
    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Eager singleton created when the class loads, so every caller shares its retrofit and
     * apiService fields.
     */
    private static RetrofitUtil instance = new RetrofitUtil();

    public static RetrofitUtil getInstance() {
        return instance;
    }

    /**
     * Each call replaces the Retrofit instance, but an ApiService that getApiService already
     * cached stays bound to the earlier base URL.
     */
    public void initRetrofit(String baseUrl){
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
    }
    public ApiService getApiService() {
        if (apiService == null) {
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * 上报接口
     * @param token 用户令牌
     * @param billCode 运单号
     * @param carrierTel 车主手机号
     * @param status 采集状态 true 正常 false 异常
     * @param listener 监听器:监听上报状态(网络请求)
     */
    public void reportingException(final String token, final String billCode, final String carrierTel, boolean status, final ReportingListener listener){
        ReportTrajectoryBean reportTrajectoryBean = new ReportTrajectoryBean();
        reportTrajectoryBean.setBillCode(billCode);
        reportTrajectoryBean.setCarrierTel(carrierTel);
        reportTrajectoryBean.setOk(status);
        LogUtil.e("YingYan", "上报参数-->" + reportTrajectoryBean);
        RequestBody body =
                RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(reportTrajectoryBean));
        // The token gets the Bearer scheme prefix. enqueue returns at once, and the callbacks run
        // later on Retrofit's callback thread.
        RetrofitUtil.getInstance().getApiService().reportingException("Bearer " + token, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.e("YingYan", "上报响应-->" + response.code() + response.toString());
                // Any HTTP response counts as delivered and triggers reporting(), including 4xx or
                // 5xx codes. Only transport failures reach onError.
                if (listener != null) {
                    listener.reporting();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });

    }


    public interface ReportingListener{
        void reporting();
        void onError(String msg);
    }

}
