/*
 * Returns a new Apache-based client on each call; the private constructor leaves this static
 * method as the only way in.
 */
package cn.selvetra.travel.request;

public class HttpClientFactory {

    private HttpClientFactory() {

    }

    public static HttpClient instance(){
        return new HttpApacheClientExecutor();
    }

}
