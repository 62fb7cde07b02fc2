package com.lormeno.mobileapp.components.framework.events;

/**
 * Common payload of the page and component bus events: who sent it, what kind it is (the type
 * constants of the subclass) and what it carries.
 */
public abstract class BaseEvent
{
	public String senderId;
	public int type;
	public Object data;

	public BaseEvent(String senderId, int type, Object data)
	{
		this.senderId = senderId;
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString()
	{
		return("BaseEvent{" +
				"data=" + data +
				", senderId='" + senderId + '\'' +
				", type=" + type +
				'}');
	}
}
