/*
 * Abstract base, not a Throwable, that turns a throwable and a parameter into an ApiException.
 */
package com.alsabex.nj.toolutils.exception;

import com.alsabex.nj.toolutils.base.entiy.ApiException;

public abstract class BaseException {

    protected abstract ApiException handleException(Throwable e, String param);

}
