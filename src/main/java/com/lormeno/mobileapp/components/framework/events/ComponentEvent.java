/*
 * Defines a component-level event: one of the type codes below, plus an optional
 * ComponentEventData payload that pairs a component id with an arbitrary object. Both constructors
 * pass their values straight to BaseEvent.
 */
package com.lormeno.mobileapp.components.framework.events;

public class ComponentEvent extends BaseEvent
{
	public static final int LOAD = 0;
	public static final int REFRESH = 1;
	public static final int DISMISS = 2;
	public static final int CONTENT_VALUES = 3;
	public static final int DELETE = 4;
	public static final int SUBMIT = 5;
	public static final int RESET = 6;
	public static final int JUMIO_FASTFILL_START = 7;
	public static final int JUMIO_FASTFILL_RESULT = 8;

	public ComponentEvent(String eventId, int eventType)
	{
		super(eventId, eventType, null);
	}

	public ComponentEvent(String eventId, int eventType, ComponentEventData data)
	{
		super(eventId, eventType, data);
	}

	public final ComponentEventData getData()
	{
		// Returns the payload only when it is a ComponentEventData; any other payload type, or
		// none, gives null, so callers must null-check.
		return(data instanceof ComponentEventData ? (ComponentEventData)data : null);
	}

	public static class ComponentEventData
	{
		/**
		 * Defaults to an empty string for the no-arg constructor, but the two-arg constructor
		 * stores whatever it is given, including null.
		 */
		public String componentId = "";
		public Object object;

		public ComponentEventData()
		{

		}

		public ComponentEventData(String componentId, Object object)
		{
			this.componentId = componentId;
			this.object = object;
		}

		@Override
		public String toString()
		{
			return("ComponentEventData{" +
					"componentId='" + componentId + '\'' +
					", object=" + object +
					'}');
		}
	}


	@Override
	public String toString()
	{
		return("ComponentEvent{" + super.toString() + "}");
	}

}
