package de.ixdavex.android.oeffnungszeiten;

import android.app.Application;

import com.google.gson.GsonBuilder;

import de.ixdavex.android.oeffnungszeiten.api.ApiService;
import de.ixdavex.android.oeffnungszeiten.api.ApiServiceVks;
import de.ixdavex.android.oeffnungszeiten.api.AuthService;
import de.ixdavex.android.oeffnungszeiten.api.data.InitResponse;

import setup.NetworkInitializer;

import http.Authenticator;
import http.HttpClient;
import http.HttpUrl;
import http.Interceptor;
import http.Request;
import http.Response;
import http.Route;

import rest.ApiResult;
import rest.RetrofitBuilder;

import calls.CallAdapters;

import json.GsonConverters;

import convert.ConverterFactories;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Application-class.
 */
public class OZApp extends Application
    {
    public static final String BASE_URL = "https://www.shopdirectory.example/";
    public static final String BASE_URL_API = BASE_URL + "rpc/";
    public static final String URL_VKS = BASE_URL_API + "VksLegacyXml.php";
    public static final String URL_EDIT_ENTRY = BASE_URL + "filialeBearbeiten?eintrag2=1&forceFull=1";
    public static final String URL_NEW_ENTRY = BASE_URL + "neueFiliale.html?eintrag=1";
    private static final String TAG = OZApp.class.getSimpleName();
    private static ApiService sApiService;
    private static ApiServiceVks sApiServiceVks;
    private static AuthService sAuthService;
    private static String sSid = "false";

    public static ApiService getApiService()
        {
        return sApiService;
        }

    public static ApiServiceVks getApiServiceVks()
        {
        return sApiServiceVks;
        }

    private static String md5(String string)
        {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();

            int i = bytes.length;
            StringBuilder sb = new StringBuilder(i << 1);
            for (int x = 0; x < i; x++)
                {
                sb.append(Character.forDigit((bytes[x] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(bytes[x] & 0x0f, 16));
                }
            return sb.toString();
            }
        catch (NoSuchAlgorithmException e)
            {
            e.printStackTrace();
            return null;
            }
        }

    @Override
    public void onCreate()
        {
        super.onCreate();

        NetworkInitializer.init(getApplicationContext());

        HttpClient.HttpClientBuilder httpClientBuilder = new HttpClient.HttpClientBuilder();
        httpClientBuilder.addInterceptor(new Interceptor()
            {
            @Override
            public Response intercept(InterceptorChain chain) throws IOException
                {
                Request request = chain.request();
                HttpUrl oldUrl = request.url();

                // replace the sid query parameter with the current one
                HttpUrl newUrl = oldUrl.newBuilder().removeAllQueryParameters("sid").addQueryParameter("sid", sSid).build();

                return chain.proceed(request.newBuilder().url(newUrl).build());
                }
            });

        httpClientBuilder.authenticator(new Authenticator()
            {
            @Override
            public Request authenticate(Route route, Response response) throws IOException
                {
                ApiResult<InitResponse> init = sAuthService.initSession().execute();
                if (init.isSuccessful())
                    {
                    // when init successful, set new sid
                    sSid = init.body().sid;

                    String md5 = md5("API_SALT_PLACEHOLDER" + (Integer.parseInt(init.body().challenge) + 2));

                    if (sAuthService.auth(init.body().sid, md5).execute().isSuccessful())
                        {
                        // when authentication successful, use new sid
                        HttpUrl newUrl = response.request().url().newBuilder().removeAllQueryParameters("sid").addQueryParameter("sid", init.body().sid).build();

                        return response.request().newBuilder().url(newUrl).build();
                        }
                    return null;
                    }
                return null;
                }
            });
        HttpClient httpClient = httpClientBuilder.build();

        sAuthService = new RetrofitBuilder.RetrofitBuilderSetup()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(GsonConverters.create(new GsonBuilder().create()))
                .build()
                .create(AuthService.class);

        sApiService = new RetrofitBuilder.RetrofitBuilderSetup()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(GsonConverters.create(new GsonBuilder().create()))
                .addConverterFactory(ConverterFactories.create())
                .addCallAdapterFactory(CallAdapters.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);

        sApiServiceVks = new RetrofitBuilder.RetrofitBuilderSetup()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(ConverterFactories.create())
                .addCallAdapterFactory(CallAdapters.create())
                .client(httpClient)
                .build()
                .create(ApiServiceVks.class);
        }
    }
