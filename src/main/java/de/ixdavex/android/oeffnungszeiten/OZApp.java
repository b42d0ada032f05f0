/*
 * Builds the Retrofit services in onCreate, once per process, after loading Joda time zone data;
 * the rest of the app reaches them through static getters, which return null until onCreate has
 * run. ApiService and ApiServiceVks share one OkHttpClient. Its interceptor stamps every request
 * with the current session id as the sid query parameter and, when oz.baseUrl is set, swaps in
 * that scheme, host and port. When a request gets a 401, the client's authenticator opens a new
 * session through AuthService and answers the server's challenge with an MD5 hash. It then stores
 * the new sid in the shared static sSid and retries the request with it.
 */
package de.ixdavex.android.oeffnungszeiten;

import android.app.Application;

import com.google.gson.GsonBuilder;

import de.ixdavex.android.oeffnungszeiten.api.ApiService;
import de.ixdavex.android.oeffnungszeiten.api.ApiServiceVks;
import de.ixdavex.android.oeffnungszeiten.api.AuthService;
import de.ixdavex.android.oeffnungszeiten.api.data.InitResponse;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Application-class.
 */
public class OZApp extends Application
    {
    /**
     * The system property oz.baseUrl, when set, points every request at that scheme, host and
     * port, the absolute URLs of the services included, with their paths kept.
     */
    public static final String BASE_URL_SETTING = System.getProperty("oz.baseUrl");
    /**
     * Concatenated as given, so a value of oz.baseUrl needs its trailing slash for BASE_URL_API
     * and the page URLs below to get a proper path.
     */
    public static final String BASE_URL = BASE_URL_SETTING != null ? BASE_URL_SETTING : "https://www.shopdirectory.example/";
    public static final String BASE_URL_API = BASE_URL + "rpc/";
    public static final String URL_VKS = BASE_URL_API + "VksLegacyXml.php";
    public static final String URL_EDIT_ENTRY = BASE_URL + "filialeBearbeiten?eintrag2=1&forceFull=1";
    public static final String URL_NEW_ENTRY = BASE_URL + "neueFiliale.html?eintrag=1";
    private static final String TAG = OZApp.class.getSimpleName();
    private static ApiService sApiService;
    private static ApiServiceVks sApiServiceVks;
    private static AuthService sAuthService;
    /**
     * Session id that the interceptor sends and all requests share; it holds the literal "false"
     * until the authenticator first stores a sid from initSession.
     */
    private static String sSid = "false";

    public static ApiService getApiService()
        {
        return sApiService;
        }

    public static ApiServiceVks getApiServiceVks()
        {
        return sApiServiceVks;
        }

    /**
     * Hashes the input's bytes in the platform default charset and hex-encodes the 16-byte digest
     * as 32 lowercase characters, high nibble first, so a byte 0xA3 becomes "a3"; returns null if
     * MD5 is unavailable.
     */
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

        JodaTimeAndroid.init(getApplicationContext());

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new Interceptor()
            {
            @Override
            public Response intercept(Chain chain) throws IOException
                {
                Request request = chain.request();
                HttpUrl oldUrl = request.url();

                // replace the sid query parameter with the current one
                HttpUrl newUrl = oldUrl.newBuilder().removeAllQueryParameters("sid").addQueryParameter("sid", sSid).build();
                // Only scheme, host and port are replaced; the path and query, including the new
                // sid, stay as built.
                if (BASE_URL_SETTING != null) {
                    HttpUrl base = HttpUrl.get(BASE_URL);
                    newUrl = newUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                }

                return chain.proceed(request.newBuilder().url(newUrl).build());
                }
            });

        httpClientBuilder.authenticator(new Authenticator()
            {
            @Override
            public Request authenticate(Route route, Response response) throws IOException
                {
                // Runs synchronously on the thread of the call that got the 401. AuthService uses
                // its own default client, so this call skips the sid interceptor and cannot
                // re-enter this authenticator.
                retrofit2.Response<InitResponse> init = sAuthService.initSession().execute();
                if (init.isSuccessful())
                    {
                    // when init successful, set new sid
                    sSid = init.body().sid;

                    // The challenge is parsed as a decimal int and raised by 2 before being
                    // appended to the fixed prefix, so a challenge of "41" hashes the prefix
                    // followed by "43". A non-numeric challenge throws NumberFormatException.
                    String md5 = md5("API_SALT_PLACEHOLDER" + (Integer.parseInt(init.body().challenge) + 2));

                    if (sAuthService.auth(init.body().sid, md5).execute().isSuccessful())
                        {
                        // when authentication successful, use new sid
                        HttpUrl newUrl = response.request().url().newBuilder().removeAllQueryParameters("sid").addQueryParameter("sid", init.body().sid).build();

                        // The sid is set on the retry here because OkHttp does not send
                        // authenticator follow-ups through application interceptors again; the
                        // base URL rewrite is already in the original request's URL.
                        return response.request().newBuilder().url(newUrl).build();
                        }
                    // Returning null makes OkHttp give up and hand the 401 response to the caller,
                    // while sSid keeps the new id.
                    return null;
                    }
                return null;
                }
            });
        OkHttpClient httpClient = httpClientBuilder.build();

        sAuthService = new Retrofit.Builder()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build()
                .create(AuthService.class);

        // Retrofit consults converter factories in the order they were added, so Gson is asked
        // before SimpleXml for each type.
        sApiService = new Retrofit.Builder()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);

        sApiServiceVks = new Retrofit.Builder()
                .baseUrl(BASE_URL_API)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiServiceVks.class);
        }
    }
