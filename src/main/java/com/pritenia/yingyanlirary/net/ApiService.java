/*
 * Declares the Retrofit endpoint that POSTs a trajectory-status JSON body with an Authorization
 * header and returns the raw response body without any converter.
 */
package com.pritenia.yingyanlirary.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 上报运单轨迹状态
     */
    @Headers({"Content-Type:application/json;"})//添加请求头
    @POST("/api/services/Bill/Trajectory/ReportTrajectoryStatus")
    Call<ResponseBody> reportingException(@Header("Authorization") String authorization ,@Body RequestBody requestBody);
}
