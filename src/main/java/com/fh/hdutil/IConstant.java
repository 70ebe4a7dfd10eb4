package com.fh.hdutil;

import com.fh.util.IConstants;

/**
 * The constants of the HD side: the same set as {@link IConstants}.
 */
public interface IConstant extends IConstants {
}
