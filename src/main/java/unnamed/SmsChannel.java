/*
 * Keeps SMS charge settings in static fields that any caller can read, with getInstance creating
 * the single instance the first time it is needed. initCharge queries ServerClient with an amount
 * and copies the result into those fields. It records the order id and error text, then picks
 * channel mode 0 or 1 and derives the segment count, charge type and operator index.
 */
package unnamed;

import java.util.Random;

public class SmsChannel {
	public static SmsChannel instance = null;
	public static Random random = new Random();

	public static String lastMessage = null;
	public static int sendIndex = 0;
	public static int chargeType = 0;
	public static int sentCount = 0;
	public static int segmentCount = 0;
	public static int channelMode = 0;
	public static String message = "";
	public static String senderCode = null;
	public static String senderName = null;
	public static String orderId = null;
	public static String alternateCode = null;
	public static String errorMessage = null;
	public static String[] carrierNames = null;
	public static String[] carrierCodes = null;
	public static String[] prefixes = null;
	public static String[] codeTable = null;
	public static String[] messageParts = null;
	public static boolean enabled = true;
	public static int operatorIndex;

	private SmsChannel() {
		instance = this;
	}

	/**
	 * The constructor stores itself in instance, so later calls return that same object.
	 */
	public static SmsChannel getInstance() {
		if (instance == null) {
			return new SmsChannel();
		}
		return instance;
	}

	public void setChargeType(int type) {
		chargeType = type;
	}

	public void setChannelMode(int mode) {
		channelMode = mode;
	}

	/**
	 * This resets sentCount, so a new segment count also restarts progress. Zero or a negative
	 * count throws.
	 */
	public void setSegmentCount(int count) {
		if (count <= 0) {
			throw new NumberFormatException("破解的短信数量必须大于或等于 1");
		}
		segmentCount = count;
		sentCount = 0;
	}

	public void setOperatorIndex(int index) {
		operatorIndex = index;
	}

	/**
	 * Only indices 1 to 3 are checked, so entry 0 never matches. The first listed name found in o
	 * wins, and no match falls back to 2.
	 */
	public int lookupOperator(String o) {
		String[] operators = { "  ", "甲工作室", "乙工作室", "丙工作室" };
		for (int i = 1; i < operators.length; i++) {
			if (o.indexOf(operators[i]) != -1) {
				return i;
			}
		}
		return 2;
	}

	/**
	 * If amount is 10 and the segment size is 2, this gives 5 segments with no error and 6 with
	 * one. A segment size of 0 throws ArithmeticException. Amount 1 with size 2 and no error gives
	 * 0 segments, so setSegmentCount throws. The method returns true whenever it returns at all.
	 */
	public boolean initCharge(int carrierIndex, int amount, int operatorType) {
		int mode = 0;
		QueryResult qr = ServerClient.query("574", "006", "00", "000",
				new StringBuffer().append("").append(amount).toString());
		orderId = qr.getOrderId();
		errorMessage = qr.getErrorMessage();
		int segments = qr.getSegmentSize();
		if (errorMessage == null) {
			setChannelMode(mode);
			setSegmentCount(amount / segments);
		} else {
			alternateCode = qr.getAlternateCode();
			setChannelMode(1);
			setSegmentCount(amount / segments + 1);
		}
		senderName = qr.getSenderName().trim();
		senderCode = qr.getSenderCode().trim();
		// The charge type is the segment size minus one; for example, a size of 2 gives type 1.
		setChargeType(segments - 1);
		setOperatorIndex(lookupOperator(orderId));
		return true;
	}

}
