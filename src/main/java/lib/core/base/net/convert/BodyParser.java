/*
 * Plugged in through RequestFactory.converter; an IOException thrown here reaches the request's
 * onFailure.
 */
package lib.core.base.net.convert;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Turns a response body into the type a service method returns. */
public interface BodyParser<T> {
    T parse(ResponseBody body) throws IOException;
}
