/*
 * An empty final class with no members, declared in this package.
 */
package com.ralrozo.an.adlibrary2;

final class Ad_Handler$1 {
}
