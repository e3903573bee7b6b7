/*
 * Unit tests for both halves of the prompt bridge: genJsInterface writes the JavaScript that
 * defines each exposed object, and parseJavaInterface reads the prompt text back into names,
 * argument types and values.
 */
package com.lanvelor.fnsdk.tool.chushoutv_playh5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceHelperTest {
	public static class Bridge {
		@JavascriptInterface
		public String greet(String name, Boolean on, Double ratio) {
			return name + " " + on + " " + ratio;
		}

		public void notForJs() {
		}
	}

	private final List<Object> parsed = new ArrayList<>();
	/**
	 * Records what the parser hands over: four entries for each success and one message for each
	 * failure.
	 */
	private final JSInterfaceHelper.OnParseListener listener = new JSInterfaceHelper.OnParseListener() {
		@Override
		public boolean onParseSuccess(String interfaceName, String methodName, Class<?>[] argsType, Object[] realArgs) {
			parsed.addAll(Arrays.asList(interfaceName, methodName, argsType, realArgs));
			return true;
		}

		@Override
		public void onParseFail(String errMsg) {
			parsed.add(errMsg);
		}
	};

	@Test
	public void genWritesAPromptFunctionForEachInterfaceMethod() {
		// Each exported method becomes a function with parameters arg0..argN that sends obj, func
		// and args as JSON through prompt with the ED_WEBVIEW: prefix. The object is defined only
		// when window has nothing of that name.
		assertEquals("javascript:(function javaInterface(){if(typeof(window.bridge)=='undefined'){window.bridge={"
				+ "greet:function(arg0,arg1,arg2){return prompt('ED_WEBVIEW:'+JSON.stringify({obj:'bridge',func:'greet',"
				+ "args:[arg0,arg1,arg2]}));}, };}})()",
				JSInterfaceHelper.genJsInterface(Collections.singletonMap("bridge", new Bridge())));
		// An empty map yields null rather than an empty script.
		assertNull(JSInterfaceHelper.genJsInterface(Collections.emptyMap()));
	}

	@Test
	public void parseHandsOnNamesTypesAndValues() {
		// Strings map to String, whole numbers to Integer, booleans to Boolean and decimals to
		// Double; an object becomes its JSON text, typed String.
		assertTrue(JSInterfaceHelper.parseJavaInterface(
				"ED_WEBVIEW:{obj:'bridge',func:'greet',args:['Tom',3,true,1.5,{a:1}]}", listener));
		assertEquals("bridge", parsed.get(0));
		assertEquals("greet", parsed.get(1));
		assertArrayEquals(new Class<?>[] {String.class, Integer.class, Boolean.class, Double.class, String.class},
				(Class<?>[]) parsed.get(2));
		assertArrayEquals(new Object[] {"Tom", 3, true, 1.5, "{\"a\":1}"}, (Object[]) parsed.get(3));
	}

	@Test
	public void parseRefusesOtherMessages() {
		// Each refused message returns false and reports one failure. The first, which lacks the
		// prefix, reports "The protocol is not support!".
		assertFalse(JSInterfaceHelper.parseJavaInterface("hello", listener));
		assertFalse(JSInterfaceHelper.parseJavaInterface("ED_WEBVIEW:{obj:'bridge'}", listener));
		assertEquals("The protocol is not support!", parsed.get(0));
		assertEquals(2, parsed.size());
	}
}
