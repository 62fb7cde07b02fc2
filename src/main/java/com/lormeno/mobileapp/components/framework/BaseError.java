package com.lormeno.mobileapp.components.framework;

/**
 * Base class for error types carrying an error code or cause.
 */
public class BaseError extends Error
{
    public int errorCode;
    public Throwable errorException;

    public BaseError(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseError(Throwable throwable)
    {
        super(throwable);
        this.errorException = throwable;
    }

    @Override
    public String toString()
    {
        return "BaseError{" + "errorCode=" + errorCode + '}';
    }
}
