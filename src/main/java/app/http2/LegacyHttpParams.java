package app.http2;

import cz.msebera.android.httpclient.auth.params.AuthPNames;
import cz.msebera.android.httpclient.conn.params.ConnManagerPNames;
import cz.msebera.android.httpclient.conn.params.ConnConnectionPNames;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.cookie.params.CookieSpecPNames;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

/**
 * Collects the HTTP client parameter name constants in one interface.
 */
@Deprecated
public interface LegacyHttpParams extends CoreConnectionPNames , CoreProtocolPNames , HttpParamNames , 
                                           AuthPNames , 
                                           CookieSpecPNames , 
                                           ConnConnectionPNames , 
                                           ConnManagerPNames , 
                                           ConnRoutePNames {

}
