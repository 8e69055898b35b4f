package app.http2;

import app.httpauth.AuthParams;
import app.httpconn.ConnectionManagerParams;
import app.httpconn.ConnectionParams;
import app.httpconn.RouteParams;
import app.httpcookie.CookieSpecParams;
import app.httpcore.CoreConnectionParams;
import app.httpcore.CoreProtocolParams;

/**
 * Collects the HTTP client parameter name constants in one interface.
 */
@Deprecated
public interface LegacyHttpParams extends CoreConnectionParams , CoreProtocolParams , HttpParamNames , 
                                           AuthParams , 
                                           CookieSpecParams , 
                                           ConnectionParams , 
                                           ConnectionManagerParams , 
                                           RouteParams {

}
