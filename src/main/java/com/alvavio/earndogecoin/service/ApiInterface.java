/*
 * Retrofit declaration of a login POST that sends email and password as form fields and returns
 * the raw body.
 */
package com.alvavio.earndogecoin.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {
    @FormUrlEncoded
    @POST("login")
    public Call<ResponseBody> login(@Field("email") String user, @Field("password") String pass);

}
