package com.fanzhou.common;

/**
 * An image picked from the album.
 */
public class AlbumItem {
}
