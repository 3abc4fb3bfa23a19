/*
 * Turns Java wrappers into native pointers, with null becoming 0, and forwards them to v.
 * processRequest passes each pointer together with its wrapper object, while bindSessionObject
 * passes only the two pointers.
 */
package com.talratia.tas;

final class TasRequestHelper
{
	public static int bindSessionObject(TasLoggerImpl sdkObj, TAS_OBJECT newObj)
	{
		long logger = TasLoggerImpl.getHandle(sdkObj);
		long obj;

		if(newObj == null)
		{
			obj = 0;
		}
		else
		{
			obj = newObj.getNativePointer();
		}


		return v.o(logger, obj);
	}

	public static int processRequest(TasHandle request, TasContextHandle context, int flags, TasParam[] list, int size, int timeoutMS)
	{
		long reqPtr;
		long ctxPtr;
		
		if(request == null)
		{
			reqPtr = 0;
		}
		else
		{
			reqPtr = TasHandle.getHandle(request);
		}

		if(context == null)
		{
			ctxPtr = 0;
		}
		else
		{
			ctxPtr = TasContextHandle.getHandle(context);
		}
		
		return v.o(reqPtr, request, ctxPtr, context, flags, list, size, timeoutMS);
	}
}
