/*
 * Mutable holder that HttpClient.request fills in. A fresh instance reads as FAIL with an empty
 * body, so a result that is never set still has a non-null body.
 */
package www.yiba.com.analytics.http;

/**
 * The outcome and the body text of one HTTP call.
 */
public class HttpResult {

    private ResponseType responseType = ResponseType.FAIL;

    private String body = "";

    public HttpResult() {
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
