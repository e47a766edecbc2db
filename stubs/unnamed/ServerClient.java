package unnamed;

/**
 * STAND-IN for the outside billing server (no network, no billing here). The answer is built
 * from the request and always carries an error, so a charge is never confirmed.
 */
public class ServerClient {
	public static QueryResult query(String service, String product, String channel, String area, String amount) {
		String order = service + product + channel + area;
		return new QueryResult(order, "no billing server for order " + order + " of " + amount, 1, product, "", service);
	}
}
