/*
 * Requests an ad from a portal server and returns it as an AdResponse of text, image frames and a
 * link URL. The ad id and portal come from AdManager properties. A client id sent by the server is
 * stored in record 20 and sent with later requests, with "-1" meaning none yet. setBaseUrl must be
 * called before fetch, because the request URL starts with baseUrl.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PortalAdSource implements AdSource {
	private static final String MIDLET_VERSION = "Sm2m-1.5.1";
	private static final String REQ_URL = "clientRequestAd";
	private static final String REQ_PARAM_VERSION = "v";
	private static final String REQ_PARAM_AD_ID = "aid";
	private static final String REQ_PARAM_PORTAL = "po";
	private static final String REQ_PARAM_CLIENT_ID = "cid";
	private static final String REQ_PARAM_WIDTH = "w";
	private static final String REQ_PARAM_HEIGHT = "h";
	private static final String[] adTags = {
			"tns:Text",
			"tns:Image",
			"tns:URL",
			"tns:Client Id" };

	private String baseUrl;
	private String adId;
	private String portal;
	private String clientId;

	public PortalAdSource() {
		adId = AdManager.getProperty("hg-ad-property-aid");
		portal = AdManager.getProperty("hg-ad-property-portal");
		// If either property is missing, an IllegalArgumentException is thrown; a missing or
		// unreadable record leaves "-1".
		clientId = "-1";

		// Load the client id from storage.
		if (adId != null && portal != null) {
			if (HG.recordExists(20)) {
				try {
					HG.loadRecord(20);

					// The record holds an int length followed by that many chars, the same layout
					// that fetch writes.
					int strLen = HG.recordReader.readInt();
					StringBuffer strToLoad = new StringBuffer();

					for (; strLen > 0; strLen--) {
						strToLoad = strToLoad.append(HG.recordReader
								.readChar());
					}

					clientId = strToLoad.toString();

					// Drops the shared HG record fields once the id has been read.
					HG.recordBuffer = null;
					HG.recordWriter = null;
					HG.recordBytes = null;
					HG.recordReader = null;
				} catch (Exception e) {
					clientId = "-1";
				}
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final Object fetch() throws IOException {
		final String url = baseUrl + REQ_URL + "?"
				+ REQ_PARAM_VERSION
					+ "="
					+ MIDLET_VERSION
				+ "&"
				+ REQ_PARAM_AD_ID
					+ "="
					+ adId
				+ "&"
				+ REQ_PARAM_PORTAL
						+ "="
						+ portal
				+ "&" 
				+ REQ_PARAM_CLIENT_ID
						+ "=" 
						+ clientId
				+ "&" 
				+ REQ_PARAM_WIDTH
						+ "=" 
						+ Layout.width
				+ "&" 
				+ REQ_PARAM_HEIGHT
						+ "="
						+ Layout.height;

		StringBuffer adXml = (StringBuffer) ServerClient.fetch(url);

		Hashtable tags = ServerClient.parseTags(adTags, adXml);

		// Fetch the image frames.
		Vector frames;

		try {
			frames = (Vector) ServerClient
					.fetchData(unescapeAmpersands((String) tags.get(adTags[1])),
							1);
		} catch (Exception e) {
			throw new IOException();
		}

		// The id is saved only once. A failed write is ignored, and the id is still used in memory
		// by this instance.
		if (clientId.equals("-1")) {	
			clientId = (String) tags.get(adTags[3]);
			if (clientId == null) {
				clientId = "-1";
			} else {
				try {
					HG.resetRecordBuffer();

					HG.recordWriter.writeInt(clientId.length());

					for (int i = 0; i < clientId.length(); i++) {
						HG.recordWriter.writeChar(clientId.charAt(i));
					}

					HG.flushRecord(20);

					HG.recordBuffer = null;
					HG.recordWriter = null;
					HG.recordBytes = null;
					HG.recordReader = null;
				} catch (Exception e) {
				}
			}
		}

		// A missing URL tag fails the fetch, even though a new client id may already have been
		// saved.
		if (tags.get(adTags[2]) == null) {
			throw new IOException();
		}

		return new AdResponse((String) tags.get(adTags[0]), frames,
				unescapeAmpersands((String) tags.get(adTags[2])));
	}

	public final void setBaseUrl(String url) {
		baseUrl = url;
	}

	private static String unescapeAmpersands(String msg) {
		// Keeps each '&' and drops the following "amp;". For "a&amp;b", substring(0, 2) gives
		// "a&", then the rest from index 6 adds "b", giving "a&b".
		String tmp = "";

		int start = 0;
		int previousEnd = 0;

		while ((start = msg.indexOf("&amp;", start)) != -1) {
			tmp += msg.substring(previousEnd, start + 1);
			start += "&amp;".length();
			previousEnd = start;
		}

		tmp += msg.substring(previousEnd, msg.length());

		return tmp;
	}

}
