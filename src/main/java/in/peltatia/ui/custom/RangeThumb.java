/*
 * Names the two thumbs of a range control: the lower thumb and the upper thumb.
 */
package in.peltatia.ui.custom;

enum RangeThumb {
    MIN, MAX
}
