/*
 * Declares the session handshake: initSession posts and yields the challenge and sid, and auth
 * sends a sid with an auth value. Both return Calls that the caller must run.
 */
package de.ixdavex.android.oeffnungszeiten.api;

import de.ixdavex.android.oeffnungszeiten.api.data.InitResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthService {


	@POST("iphone5.php?typ=init")
	Call<InitResponse> initSession();

	@GET("iphone5.php?typ=auth")
	Call<ResponseBody> auth(@Query("sid") String sid, @Query("auth") String auth);

}
