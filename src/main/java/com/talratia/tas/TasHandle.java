/*
 * Owns one native handle from v.o() and frees it with v.o(long) at most once, on finalization. The
 * synchronized release zeroes the pointer whether or not owned was set. getHandle gives
 * TasRequestHelper the raw pointer, with 0 for null.
 */
package com.talratia.tas;

public final class TasHandle
{
	private transient long handle;
	protected transient boolean owned = true;
	
	protected static long getHandle(TasHandle request)
	{
		long ret;

		if(request == null)
		{
			ret = 0;
		}
		else
		{
			ret = request.handle;
		}

		return ret;
	}

	protected final void finalize()
	{
		releaseHandle();
	}

	private TasHandle(long handle)
	{
		this.handle = handle;
	}

	public TasHandle()
	{
		this(v.o());
	}

	private synchronized void releaseHandle()
	{
		if(this.handle != 0)
		{
			if(owned)
			{
				owned = false;
				v.o(this.handle);
			}

			this.handle = 0;
		}
	}

	private void setIntValue(int value)
	{
		v.o(handle, this, value);
	}

	private int getIntValue()
	{
		return v.o(handle, this);
	}

	/**
	 * Each string property's setter and getter call differently lettered v natives: A sets with o
	 * and reads with f, B uses f and w, C uses w and c, D uses c and h.
	 */
	public final void setStringPropertyA(String str)
	{
		v.o(handle, this, str);
	}

	private String getStringPropertyA()
	{
		return v.f(handle, this);
	}

	public final void setStringPropertyB(String str)
	{
		v.f(handle, this, str);
	}

	private String getStringPropertyB()
	{
		return v.w(handle, this);
	}

	public final void setStringPropertyC(String str)
	{
		v.w(handle, this, str);
	}

	private String getStringPropertyC()
	{
		return v.c(handle, this);
	}

	public final void setStringPropertyD(String str)
	{
		v.c(handle, this, str);
	}

	private String getStringPropertyD()
	{
		return v.h(handle, this);
	}
}
