package com.opera.max.core.traffic_package.store;

import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.core.util.PhoneAreaCode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

/**
 * The operators a package can belong to, in Carrier order (CMCC, CU, CT), with their brands and the number that
 * answers package queries, and the arithmetic of package values (KB, Integer.MIN_VALUE unknown).
 */
public final class OperatorUtils {
	private static final List<String> OPERATORS = Arrays.asList("中国移动", "中国联通", "中国电信");
	private static final List<String> CODES = Arrays.asList("46000", "46001", "46003");
	private static final String[] SERVICE_NUMBERS = {"10086", "10010", "10001"};
	private static final String[][] BRANDS = {
			{"神州行", "动感地带", "全球通"},
			{"联通2G", "联通3G", "联通4G"},
			{"中国电信"}
	};

	public static List<String> getOperatorNames() {
		return OPERATORS;
	}

	/**
	 * The network code (MCC and MNC) of each operator, in Carrier order.
	 */
	public static List<String> getOperatorCodes() {
		return CODES;
	}

	static String getOperatorCode(String operator) {
		int index = OPERATORS.indexOf(operator);
		return index < 0 ? "" : CODES.get(index);
	}

	/**
	 * Null for an unknown operator.
	 */
	public static String getServiceNumber(String operator) {
		int index = OPERATORS.indexOf(operator);
		return index < 0 ? null : SERVICE_NUMBERS[index];
	}

	/**
	 * The operator the SIM in the slot tells, "" when it is not one of the known ones.
	 */
	public static String getOperatorName(int slot) {
		return PhoneAreaCode.getOperatorName(slot);
	}

	/**
	 * The operator's brands; empty for an unknown operator.
	 */
	public static List<String> getPackageNames(String operator) {
		int index = OPERATORS.indexOf(operator);
		return Arrays.asList(index < 0 ? new String[0] : BRANDS[index]);
	}

	/**
	 * The operator's first brand, null for an unknown operator.
	 */
	public static String getDefaultPackageName(String operator) {
		List<String> names = getPackageNames(operator);
		return names.isEmpty() ? null : names.get(0);
	}

	public static int getTotal(UsageInfo item) {
		return item.total;
	}

	public static int getUsed(UsageInfo item) {
		return item.used;
	}

	public static int getLeft(UsageInfo item) {
		return item.left;
	}

	/**
	 * Unknown when either value is.
	 */
	public static int difference(int total, int used) {
		return PackageInfo2.isValid(total) && PackageInfo2.isValid(used) ? total - used : Integer.MIN_VALUE;
	}

	/**
	 * Total and used in MB as the settings fields show them: 1536 gives "1.5", unknown gives "".
	 */
	public static String[] formatPackageValues(UsageInfo item) {
		return new String[] {toMegabytes(item.total), toMegabytes(item.used)};
	}

	private static String toMegabytes(int kb) {
		return PackageInfo2.isNonNegative(kb) ? new BigDecimal(kb).divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString() : "";
	}

	/**
	 * An unknown total becomes the total last entered by hand for the slot; then an unknown left or
	 * used is worked out from the other two.
	 */
	public static void fillMissingValues(int slot, UsageInfo item) {
		if (!PackageInfo2.isValid(item.total)) {
			item.total = TrafficPackageManager.getInstance().getTrafficAccount(slot).getTotalUsage(item.type);
		}
		if (!PackageInfo2.isValid(item.left)) {
			item.left = difference(item.total, item.used);
		} else if (!PackageInfo2.isValid(item.used)) {
			item.used = difference(item.total, item.left);
		}
	}
}
