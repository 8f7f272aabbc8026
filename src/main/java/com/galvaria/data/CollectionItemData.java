/*
 * One entry of a collection list; each field holds a different kind of content, such as a title,
 * link, carousel, text block or event group.
 */
package com.galvaria.data;

import com.galvaria.proto.CollectionLink;
import com.galvaria.proto.StickyTitle;
import com.galvaria.proto.TextBlock;
import com.galvaria.proto.UsecaseLink;

public class CollectionItemData {
	public StickyTitle stickyTitle;
	public CollectionLink collectionLink;
	public CarouselData carousel;
	public TextBlock textBlock;
	public UsecaseLink useCaseLink;
	public EventGroupData eventGroup;
}
