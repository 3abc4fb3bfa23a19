/*
 * Wraps the natives in t as static calls that return int status codes, treating 0 as success.
 * Every public method first asks atasImpl whether the agent is initialized and returns -7 if not.
 * Methods that need an output holder return -3 when it is null, and a null TAS_OBJECT reaches
 * native code as pointer 0. The string and byte readers pass a one-element long array that carries
 * a capacity in and a length out. They copy that length back to the caller's holder only when
 * native code returns 0.
 */
package com.talratia.tas;

import java.io.UnsupportedEncodingException;

import strings.StringTable;

public class TasApi2 implements TasDefs
{
	/**
	 * The caller's bufSize goes in as the capacity, and only after a 0 return does the length
	 * native code left in size[0] go back into bufSize. buf is passed through as given and may be
	 * null.
	 */
	public static int readBytes(TAS_OBJECT obj, byte[] buf, TAS_LONG_REF bufSize)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(bufSize == null)
		{
			return -3;
		}

		long size[] = new long[1];
		size[0] = bufSize.get_value();

		int ret = t.f(obj == null ? 0 :obj.getNativePointer(), buf, size);
		if(ret == 0)
		{
			bufSize.set_value(size[0]);
		}

		return ret;

	}

	/**
	 * With string null, only the length is asked for. Otherwise the bytes are decoded with the
	 * platform default charset, which is what the String(byte[], int, int) constructor uses.
	 */
	public static int readString(TAS_STRING_REF string, TAS_LONG_REF bufSize)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(bufSize == null)
		{
			return -3;
		}

		int ret = 0;
		long size[] = new long[1];
		size[0] = bufSize.get_value();

		if(string == null)
		{
			ret = t.o(null, size);
		}
		else
		{
			// The buffer is sized from the caller's bufSize, so bufSize must already hold the
			// length, for example the one stored by a call with string null.
			byte[] buf = new byte[(int) size[0]];
			ret = t.o(buf, size);
			if(ret == 0)
			{
				string.set_value(new String(buf, 0, (int)size[0]));// note size does not contain trailing null.
			}
		}

		if(ret == 0)
		{
			bufSize.set_value(size[0]);
		}

		return ret;

	}

	/**
	 * Works like readString but through t.f, and allows for a terminator byte that is never part
	 * of the returned string or the reported length.
	 */
	public static int readNullTerminatedString(TAS_STRING_REF string, TAS_LONG_REF bufSize)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(bufSize == null)
		{
			return -3;
		}

		int ret = 0;
		long size[] = new long[1];
		size[0] = bufSize.get_value();

		// The length-only call does not add one before the call but still subtracts one after it,
		// so the length native code reports here is taken to include the terminator.
		if(string == null)
		{
			ret = t.f(null, size);
		}
		else
		{
			size[0]++;// expect null terminator.
			byte[] buf = new byte[(int) size[0]];
			ret = t.f(buf, size);
			if(ret == 0)
			{
				string.set_value(new String(buf, 0, (int)size[0] - 1));// remove trailing null.
			}
		}

		// Example: a length call gets 11 from native code and leaves bufSize at 10. Passing 10
		// back allocates 11 bytes, and if native code again reports 11, the string takes 10 bytes
		// and bufSize stays 10.
		if(ret == 0)
		{
			bufSize.set_value(size[0] - 1);// remove trailing null.
		}

		return ret;

	}

	/**
	 * Same size arithmetic as readNullTerminatedString, but the bytes come from queryBytes for
	 * obj's pointer, which is a different native, t.o(long, byte[], long[]).
	 */
	public static int readObjectString(TAS_OBJECT obj, TAS_STRING_REF string, TAS_LONG_REF bufSize)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(bufSize == null)
		{
			return -3;
		}

		int ret = 0;
		long size[] = new long[1];
		size[0] = bufSize.get_value();

		if(string == null)
		{
			ret = queryBytes(obj, null, size);
		}
		else
		{
			size[0]++;// expect null terminator.
			byte[] buf = new byte[(int) size[0]];
			ret = queryBytes(obj, buf, size);
			if(ret == 0)
			{
				string.set_value(new String(buf, 0, (int)size[0] - 1));// remove trailing null.
			}
		}

		if(ret == 0)
		{
			bufSize.set_value(size[0] - 1);// remove trailing null.
		}

		return ret;

	}

	/**
	 * Makes both calls itself. The first, with a null buffer and size 0, gets the needed length
	 * and the second fills the buffer. Decoding uses the charset name from StringTable entry 1305,
	 * and a nonzero status from either call is returned as is.
	 */
	public static int readNamedString(TAS_OBJECT obj, String name, TAS_STRING_REF string)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		long size[] = new long[1];
		size[0] = 0;

		int ret = queryNamedBytes(obj, name, null, size);
		if(ret == 0)
		{
			// Reserve 5 extra bytes; they are left out of the resulting string.
			size[0] = size[0] + 5;
			// Example: a reported length of 12 becomes 17, the buffer gets 17 bytes, and the
			// string decodes bytes 0 to 11. The length written by the second call is not read.
			int bufLen = (int) size[0];
			byte[] buf = new byte[bufLen];
			ret = queryNamedBytes(obj, name, buf, size);
			if(ret == 0)
			{
				// If the charset name is unsupported, string is left unchanged while the 0 status
				// is still returned.
				try
				{
					string.set_value(new String(buf, 0, bufLen - 5, StringTable.get(1305)));
				}
				catch(UnsupportedEncodingException e)
				{
				}
			}
		}

		return ret;
	}

	/**
	 * Same two-call scheme and 5-byte margin as readNamedString, with index sent alongside name
	 * and the charset name taken from StringTable entry 1304.
	 */
	public static int readIndexedString(TAS_OBJECT obj, String name, int index, TAS_STRING_REF string)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		long size[] = new long[1];
		size[0] = 0;

		int ret = queryIndexedBytes(obj, name, index, null, size);
		if(ret == 0)
		{
			// Reserve 5 extra bytes; they are left out of the resulting string.
			size[0] = size[0] + 5;
			int bufLen = (int) size[0];
			byte[] buf = new byte[bufLen];
			ret = queryIndexedBytes(obj, name, index, buf, size);
			if(ret == 0)
			{
				try
				{
					string.set_value(new String(buf, 0, bufLen - 5, StringTable.get(1304)));
				}
				catch(UnsupportedEncodingException e)
				{
				}
			}
		}

		return ret;
	}

	public static int initialize()
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}
        int status = t.h();
        // A zero status from t.h() clears atasImpl's flag, after which every guarded method in
        // this class returns -7 without reaching native code.
        if(status == 0)
        {
        	atasImpl.setInitialized(false);
        }

        return status;
    }

	public static int getStatus()
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o();
	}

	public static int queryIntValue(int key)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.c(key);
	}

	public static int queryObjectRef(TAS_OBJECT_REF outHandle)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(outHandle == null)
		{
			return -3;
		}
		else
		{
			return t.o(outHandle.getValues());
		}
	}

	public static int queryFlag(int flag)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.h(flag);
	}

	/**
	 * itemInfo is sent both as its native pointer and as the object itself, and it is not
	 * null-checked here.
	 */
	public static int getItemInfo(TAS_OBJECT obj, String itemName, TAS_DRA_ITEM_INFO itemInfo)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), itemName, TAS_DRA_ITEM_INFO.getNativePointer(itemInfo), itemInfo);
	}

	public static int getIntValue(TAS_OBJECT obj, TAS_INT_REF value)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(value == null)
		{
			return -3;
		}
		else
		{
			return t.o(obj == null ? 0 : obj.getNativePointer(), value.getValues());
		}
	}

	public static int getItemInfoByIndex(TAS_OBJECT obj, int index, TAS_DRA_ITEM_INFO itemInfo)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), index, TAS_DRA_ITEM_INFO.getNativePointer(itemInfo), itemInfo);
	}

	public static int resetObject(TAS_OBJECT newObj)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.w(newObj == null ?	0 : newObj.getNativePointer());
	}

	public static int getObjectByKey(TAS_OBJECT obj, String key, int value, TAS_OBJECT_REF result)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(result == null)
		{
			return -3;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), key, value, result.getValues());

	}

	public static int getIntByKey(TAS_OBJECT obj, String key, TAS_INT_REF outInt)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(outInt == null)
		{
			return -3;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), key, outInt.getValues());

	}

	/**
	 * A null buf is passed through unchanged; readObjectString passes null on its length-only
	 * call.
	 */
	private static int queryBytes(TAS_OBJECT obj, byte[] buf, long[] bufSize)
	{
		return t.o(obj == null ? 0 : obj.getNativePointer(), buf, bufSize);
	}

	private static int queryNamedBytes(TAS_OBJECT obj, String name, byte[] buf, long[] bufSize)
	{
		return t.o(obj == null ? 0 : obj.getNativePointer(), name, buf, bufSize);
	}

	/**
	 * value carries readIndexedString's index.
	 */
	private static int queryIndexedBytes(TAS_OBJECT obj, String name, int value, byte[] buf, long[] bufSize)
	{
		return t.o(obj == null ? 0 : obj.getNativePointer(), name, value, buf, bufSize);
	}

	public static int getVersionInfo(TAS_VERSION_INFO versionInfo)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.x(TAS_VERSION_INFO.getNativePointer(versionInfo), versionInfo);
	}

	public static int getStatusCount()
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.f();
	}

	public static int getCount()
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.w();
	}

	public static int setObjectRefString(TAS_OBJECT_REF obj, String str)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(obj == null)
		{
			return -3;
		}

		return t.o(obj.getValues(), str);
	}

	public static int setString(TAS_OBJECT obj, String str)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), str);
	}

	public static int setStringPair(TAS_OBJECT obj, String name, String value)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), name, value);
	}

	public static int removeString(TAS_OBJECT obj, String str)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.f(obj == null ? 0 : obj.getNativePointer(), str);
	}

	public static int clearObject(TAS_OBJECT obj)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.c(obj == null ? 0 : obj.getNativePointer());
	}

	/**
	 * Reads from a caller-supplied byte array instead of a native object; size is passed as given
	 * and is not checked against buf.length.
	 */
	public static int getIntFromBuffer(byte[] buf, long size, String key, TAS_INT_REF outInt)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(outInt == null)
		{
			return -3;
		}

		return t.o(buf, size, key, outInt.getValues());
	}

	public static int clearFlag(int flag)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.y(flag);
	}

	public static int getLastError()
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.c();

	}

	public static int setConfig(String config)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(config);

	}

	public static int removeConfig(String config)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.f(config);

	}

	public static int removeRefString(TAS_OBJECT_REF obj, String str)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(obj == null)
		{
			return -3;
		}

		return t.f(obj.getValues(), str);
	}

	public static int releaseObject(TAS_OBJECT obj)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.y(obj == null ? 0 : obj.getNativePointer());
	}

	public static int getActivityData(TAS_RA_ACTIVITY_DATA_REF outData)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		if(outData == null)
		{
			return -3;
		}

		return t.f(outData.getValues());
	}

	public static int setActivityValue(TAS_RA_ACTIVITY_DATA data, String key, String value)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.f(data == null ? 0 : data.getNativePointer(), key, value);

	}

	public static int resetActivityData(TAS_RA_ACTIVITY_DATA data)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.x(data == null ? 0 : data.getNativePointer());
	}

	public static int setActivityFlag(TAS_OBJECT obj, String key, TAS_RA_ACTIVITY_DATA data, int flag)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), key, data != null ? data.getNativePointer() : 0, flag);
	}

	/**
	 * A null data goes as pointer 0 like obj, and riskAssessment travels as both its pointer and
	 * the object, as with the item info calls.
	 */
	public static int assessRisk(TAS_OBJECT obj, String action, TAS_RA_ACTIVITY_DATA data, TAS_RA_RISK_ASSESSMENT riskAssessment, int flags)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.o(obj == null ? 0 : obj.getNativePointer(), action, data != null ? data.getNativePointer() : 0, TAS_RA_RISK_ASSESSMENT.getNativePointer(riskAssessment), riskAssessment, flags);	}

	/**
	 * behaveScore is sent as both pointer and object, and value goes through unchanged.
	 */
	public static int setBehaveScore(TAS_BEHAVE_SCORE behaveScore, int value)
	{
		if(!atasImpl.isInitialized())
		{
			return -7;
		}

		return t.w(TAS_BEHAVE_SCORE.getNativePointer(behaveScore), behaveScore, value);

	}
}
