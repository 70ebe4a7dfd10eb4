// Stand-in for the Jieli media codec library's stream description (com.jieli.media.codec.bean):
// the app only names it as a parameter type.
package com.jieli.media.codec.bean;

public class MediaMeta {
}
