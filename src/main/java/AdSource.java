/*
 * Declares a fetch returning an untyped Object that may throw IOException, plus a base-URL setter.
 */
import java.io.IOException;

public interface AdSource {

	public Object fetch() throws IOException;

	public void setBaseUrl(String baseUrl);

}
