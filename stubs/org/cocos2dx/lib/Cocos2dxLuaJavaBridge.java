/* Stand-in for the Cocos2d-x Lua bridge (the engine and the game's Lua are not rebuilt): it records and prints each call to a Lua global. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	/** Each call as {function name, value}, in order. */
	public static final List<String[]> calls = new ArrayList<>();

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		calls.add(new String[] {luaFunctionName, value});
		System.out.println("Lua " + luaFunctionName + "(" + value + ")");
		return 0;
	}
}
