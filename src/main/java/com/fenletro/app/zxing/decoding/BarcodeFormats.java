/*
 * Builds fixed groups of ZXing barcode formats once, in a static initializer, for use as decode
 * format lists; the one-dimensional group is the product group plus four more linear formats.
 */
package com.fenletro.app.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 功能：可识别的条码格式集合
 */
final class BarcodeFormats {

	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	static final Vector<BarcodeFormat> oneDFormats;
	static final Vector<BarcodeFormat> qrFormats;
	static final Vector<BarcodeFormat> dataMatrixFormats;
	private static Vector<BarcodeFormat> productFormats;
	static {
		productFormats = new Vector<BarcodeFormat>(5);
		// 商品类型码
		productFormats.add(BarcodeFormat.UPC_A);
		productFormats.add(BarcodeFormat.UPC_E);
		productFormats.add(BarcodeFormat.EAN_13);
		productFormats.add(BarcodeFormat.EAN_8);
		productFormats.add(BarcodeFormat.RSS_14);
		// Capacity is the five product formats plus the four added below, giving nine.
		oneDFormats = new Vector<BarcodeFormat>(productFormats.size() + 4);
		oneDFormats.addAll(productFormats);
		// 物流条码
		oneDFormats.add(BarcodeFormat.CODE_39);
		oneDFormats.add(BarcodeFormat.CODE_93);
		oneDFormats.add(BarcodeFormat.CODE_128);
		oneDFormats.add(BarcodeFormat.ITF);
		// 二维码
		qrFormats = new Vector<BarcodeFormat>(1);
		qrFormats.add(BarcodeFormat.QR_CODE);
		// Data Matrix码
		dataMatrixFormats = new Vector<BarcodeFormat>(1);
		dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
	}
}
