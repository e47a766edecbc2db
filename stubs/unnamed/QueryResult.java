package unnamed;

/**
 * STAND-IN for the outside billing server's answer to a charge query (no billing here).
 */
public class QueryResult {
	private String orderId;
	private String errorMessage;
	private int segmentSize;
	private String alternateCode;
	private String senderName;
	private String senderCode;

	QueryResult(String orderId, String errorMessage, int segmentSize, String alternateCode, String senderName, String senderCode) {
		this.orderId = orderId;
		this.errorMessage = errorMessage;
		this.segmentSize = segmentSize;
		this.alternateCode = alternateCode;
		this.senderName = senderName;
		this.senderCode = senderCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getSegmentSize() {
		return segmentSize;
	}

	public String getAlternateCode() {
		return alternateCode;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderCode() {
		return senderCode;
	}
}
