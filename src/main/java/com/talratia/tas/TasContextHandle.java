/*
 * Owns a native context handle that the public constructor creates, and frees it at most once when
 * the object is finalized. getHandle hands out the raw pointer, giving 0 for null, and
 * TasRequestHelper uses it.
 */
package com.talratia.tas;

/**
 * Same ownership pattern as TasHandle, except the handle is created with v.w() and freed with v.w(long).
 */
public class TasContextHandle
{
	private transient long handle;
	protected transient boolean owned = true;
	
	protected static long getHandle(TasContextHandle request)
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

	protected void finalize()
	{
		releaseHandle();
	}

	private TasContextHandle(long handle)
	{
		this.handle = handle;
	}

	public TasContextHandle()
	{
		this(v.w());
	}
	
	private synchronized void releaseHandle()
	{
		if(this.handle != 0)
		{
			if(owned)
			{
				owned = false;
				v.w(this.handle);
			}

			this.handle = 0;
		}
	}

	private void setStringProperty(String str)
	{
		v.o(handle, this, str);
	}

	private String getStringProperty()
	{
		return v.o(handle, this);
	}
	

	
}
