/*
 * Static product-flavour checks over a stored Context. init saves the context, and each query
 * looks up the "product_type" or "product_id" string by name through CharacterUtil, then compares
 * it with one fixed value. Nothing is cached, so every call repeats the lookup, and init has to
 * run before any query.
 */
package com.dravivan.basePro;

import android.content.Context;

import com.lanmenix.util.CharacterUtil;

public final class ProductConfig {

	/**
	 * Set only by init and shared by every query.
	 */
	static Context context;
	
	private final static String PRODUCT_ID_ZIJIN = "32";
	private final static String PRODUCT_NAME_KCB = "kcb";
	private final static String PRODUCT_NAME_PERSON = "person";
	private final static String PRODUCT_NAME_YUEYUN = "yueyun";
	private final static String PRODUCT_NAME_INDOSINO ="Indosino";
	private final static String PRODUCT_NAME_YL = "yl";
	private final static String PRODUCT_NAME_STD96186 = "96186";
	private final static String PRODUCT_NAME_READ_DEL = "read_del";
	
	public static void init(Context c){
		context = c;
	}
	
	public static boolean isKCB(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		// With the constant first, equals returns false instead of throwing when the lookup yields
		// null. The match is case-sensitive.
		if(PRODUCT_NAME_KCB.equals(productType))
			return true;
		
		return false;
	}
	
	public static boolean isReadDel(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		if(PRODUCT_NAME_READ_DEL.equals(productType)){
			return true;
		}
		return false;
	}
	
	public static boolean isPerson(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		if(PRODUCT_NAME_PERSON.equals(productType))
			return true;
		
		return false;
	}
	
	public static boolean isYueyun(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		if(PRODUCT_NAME_YUEYUN.equals(productType))
			return true;
		
		return false;
	}
	
	public static boolean isIndosino(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		// Case matters here: "indosino" would not match "Indosino".
		if(PRODUCT_NAME_INDOSINO.equals(productType))
			return true;
		return false;
	}

	public static boolean isYl(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		if(PRODUCT_NAME_YL.equals(productType))
			return true;
		return false;
	}
	
	public static boolean isStd96186(){
		String productType = CharacterUtil.getStringWithName(context, "product_type");
		if(PRODUCT_NAME_STD96186.equals(productType))
			return true;
		return false;
	}

	public static boolean isZijin(){
		// This check uses the product id rather than the type and is true only when product_id is
		// the string "32".
		String productId = CharacterUtil.getStringWithName(context, "product_id");
		if(PRODUCT_ID_ZIJIN.equals(productId))
			return true;
		return false;
	}
	
	public static int getProductId(){
		// Integer.parseInt throws NumberFormatException when the value is null or not a decimal
		// integer. For example, "32" returns 32, but "32a" throws.
		return Integer.parseInt(CharacterUtil.getStringWithName(context, "product_id"));
	}
}
