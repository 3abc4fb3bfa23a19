package com.talratia.tas;

/**
 * Same ownership pattern as o, except the handle is created with v.w() and freed with v.w(long).
 */
public class p
{
	private transient long handle;
	protected transient boolean owned = true;
	
	protected static long getHandle(p request)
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

	private p(long handle)
	{
		this.handle = handle;
	}

	public p()
	{
		this(v.w());
	}
	
	/**
	 * Frees at most once. Handles that are not owned are only cleared, never freed.
	 */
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
