/*
 * Declares a single Retrofit call that fetches an XML reply from an absolute URL and reads it into
 * a ResultDAO.
 */
package de.ixdavex.android.oeffnungszeiten.api;

import de.ixdavex.android.oeffnungszeiten.api.data.ResultDAO;

import rx.Observable;

import retrofit2.http.GET;

public interface ApiServiceVks {

    @GET("https://www.store-hours.example/rpc/VksLegacyXml.php")
    Observable<ResultDAO> getVKS();

}
