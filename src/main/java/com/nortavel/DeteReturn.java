/*
 * Callback that receives detection results as rectangle information strings.
 */
package com.nortavel;

public interface DeteReturn
{
    public abstract void dete_DrawRect(String rectInfo);
}
