/*
 * Abstract content provider base keeping a private per-thread Boolean flag.
 */
package com.ixlerel.dev930234.app1016005;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
  private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<>();
}
