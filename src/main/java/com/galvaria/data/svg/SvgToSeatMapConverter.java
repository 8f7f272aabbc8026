/*
 * Parses an SVG seat map with Simple XML into a UI SeatMap sized from the SVG viewBox. A custom
 * Strategy picks the model class for each element from its class or id attribute. The converter
 * then walks the top-level groups: the stage group yields the stage rectangle and its label, and
 * each seat section yields seats, an optional section label and seat/row labels. Every position is
 * shifted by the viewBox origin, so a map whose viewBox starts at 10 20 places a seat drawn at 110
 * 120 at 100 100.
 */
package com.galvaria.data.svg;

import android.support.annotation.NonNull;

import com.galvaria.data.svg.exception.CantReadSvgException;
import com.galvaria.data.svg.model.SvgGroup;
import com.galvaria.data.svg.model.SvgLabel;
import com.galvaria.data.svg.model.SvgSeat;
import com.galvaria.data.svg.model.SvgSeatLabelsGroup;
import com.galvaria.data.svg.model.SvgSeatMap;
import com.galvaria.data.svg.model.SvgSeatSection;
import com.galvaria.data.svg.model.SvgSeatsGroup;
import com.galvaria.data.svg.model.SvgSectionLabelsGroup;
import com.galvaria.data.svg.model.SvgStage;
import com.galvaria.data.svg.model.SvgStageGroup;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.model.SeatMapLabel;
import com.galvaria.ui.model.Stage;
import com.galvaria.ui.model.UiSeat;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

public class SvgToSeatMapConverter {
	public SeatMap svgSeatMapToSeatMap(InputStream inputStream) throws CantReadSvgException {
		SvgSeatMap svgSeatMap;
		try {
			// A new Persister is built per call, with the strategy deciding the class for each
			// group element.
			Persister serializer = new Persister(new SvgSeatMapStrategy());
			svgSeatMap = serializer.read(SvgSeatMap.class, inputStream);
		} catch (Exception e) {
			throw new CantReadSvgException(e);
		}

		String svgViewBox = svgSeatMap.getViewBox();
		// The viewBox is parsed outside the try block, so a malformed value throws
		// NumberFormatException or ArrayIndexOutOfBoundsException directly.
		ViewBox viewBox = new ViewBox(svgViewBox);

		List<SvgGroup> svgGroups = svgSeatMap.getSvgGroups();

		SeatMap seatMap = new SeatMap(viewBox.getWidth(), viewBox.getHeight());

		for (SvgGroup svgGroup : svgGroups) {
			// Groups that are neither stage nor seat section are skipped. A later stage group
			// replaces an earlier one.
			if (svgGroup instanceof SvgStageGroup) {
				SvgStageGroup svgStageGroup = ((SvgStageGroup) svgGroup);
				seatMap.setStage(svgStageToStage(svgStageGroup.getSvgStage(), viewBox));
				seatMap.setStageLabel(svgTextToLabel(svgStageGroup.getSvgLabel(), viewBox));
			} else if (svgGroup instanceof SvgSeatSection) {
				SvgSeatSection svgSeatSection = ((SvgSeatSection) svgGroup);
				for (SvgGroup seatOrLabel : svgSeatSection.getSeatsAndLabels()) {
					if (seatOrLabel instanceof SvgSeatsGroup) {
						for (SvgSeat svgSeat : ((SvgSeatsGroup) seatOrLabel).getSvgSeats()) {
							seatMap.addSeat(svgSeatToSeat(svgSeat, viewBox));
						}
					} else if (seatOrLabel instanceof SvgSectionLabelsGroup) {
						SvgSectionLabelsGroup svgSectionLabelsGroup = (SvgSectionLabelsGroup) seatOrLabel;

						SvgLabel svgSectionLabel = svgSectionLabelsGroup.getSvgSectionLabel();
						if (svgSectionLabel != null) {
							seatMap.addSectionLabel(svgTextToLabel(svgSectionLabel, viewBox));
						}
						SvgSeatLabelsGroup svgSeatLabelsGroup = (SvgSeatLabelsGroup) svgSectionLabelsGroup.getSvgSeatLabelsGroup();
						if (svgSeatLabelsGroup != null) {
							for (SvgLabel svgSeatLabel : svgSeatLabelsGroup.getSvgSeatLabels()) {
								seatMap.addSeatLabel(svgTextToLabel(svgSeatLabel, viewBox));
							}
						}
					}
				}
			}
		}

		// The checks run in this order, so only the first missing part is reported. The size check
		// is written as !(x > 0), which also rejects NaN from the viewBox.
		if (seatMap.getSeats().isEmpty()) {
			throw new CantReadSvgException(new IllegalArgumentException("This SVG map has not seats"));
		} else if (seatMap.getStage() == null) {
			throw new CantReadSvgException(new IllegalArgumentException("This SVG has no stage"));
		} else if (seatMap.getSeatLabels().isEmpty()) {
			throw new CantReadSvgException(new IllegalArgumentException("This SVG has no seat/row labels"));
		} else if (seatMap.getStageLabel() == null) {
			throw new CantReadSvgException(new IllegalArgumentException("This SVG has no stage label"));
		} else if (!(seatMap.getHeight() > 0) || !(seatMap.getWidth() > 0)) {
			throw new CantReadSvgException(new IllegalArgumentException("This SVG has no size info"));
		} else {
			return seatMap;
		}
	}

	/**
	 * Reads the translation from an SVG matrix transform. The substring keeps '(' and drops ')',
	 * so splitting on single spaces gives "(a", b, c, d, e, f, and items 4 and 5 are the e and f
	 * offsets. For example, "matrix(1 0 0 1 120.5 40)" with viewBox origin 10 20 gives a label at
	 * 110.5, 20. Commas or doubled spaces break this split.
	 */
	@NonNull
	private SeatMapLabel svgTextToLabel(@NonNull SvgLabel svgLabel, @NonNull ViewBox viewBox) {
		String transform = svgLabel.getTransform();
		String transformMatrix = transform.substring(transform.indexOf('('), transform.indexOf(')'));
		float x = Float.parseFloat(transformMatrix.split(" ")[4]) - viewBox.getX();
		float y = Float.parseFloat(transformMatrix.split(" ")[5]) - viewBox.getY();
		return new SeatMapLabel(x, y, svgLabel.getText());
	}

	/**
	 * Only the seat centre is shifted by the viewBox origin; the id is kept as given.
	 */
	@NonNull
	private UiSeat svgSeatToSeat(@NonNull SvgSeat svgSeat, @NonNull ViewBox viewBox) {
		String  id      = svgSeat.getId();
		float   centerX = svgSeat.getCenterX() - viewBox.getX();
		float   centerY = svgSeat.getCenterY() - viewBox.getY();
		return new UiSeat(id, centerX, centerY);
	}

	/**
	 * The stage position is shifted by the viewBox origin, while its width and height are kept
	 * unchanged.
	 */
	@NonNull
	private Stage svgStageToStage(@NonNull SvgStage svgStage, @NonNull ViewBox viewBox) {
		float x = svgStage.getX() - viewBox.getX();
		float y = svgStage.getY() - viewBox.getY();
		float width = svgStage.getWidth();
		float height = svgStage.getHeight();
		return new Stage(x, y, width, height);
	}

	/**
	 * Holds min-x, min-y, width and height from the space-separated viewBox attribute, for example
	 * "0 0 800 600". Fewer than four parts throws ArrayIndexOutOfBoundsException.
	 */
	private class ViewBox {
		private final float x, y, width, height;

		public ViewBox(String svgViewBox) {
			String[] split = svgViewBox.split(" ");
			this.x = Float.parseFloat(split[0]);
			this.y = Float.parseFloat(split[1]);
			this.width = Float.parseFloat(split[2]);
			this.height = Float.parseFloat(split[3]);
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}

	/**
	 * Returns a TypeValue naming the model class for an element, or null to leave the default
	 * binding. Both double- and single-underscore class names are accepted. A section-class
	 * element with an id becomes an SvgSeatSection; without an id it is read as a seats group. The
	 * id "stage" is consulted only when the class attribute is absent or unmatched.
	 */
	private class SvgSeatMapStrategy implements Strategy {
		@Override
		public Value read(Type type, NodeMap<InputNode> node, Map map) throws Exception {
			InputNode classNode = node.get("class");
			InputNode idNode = node.get("id");
			if (classNode != null) {
				String className = classNode.getValue();
				if ("seatmap__section".equals(className) || "seatmap_section".equals(className)) {
					return idNode == null ? new TypeValue(SvgSeatsGroup.class) : new TypeValue(SvgSeatSection.class);
				} else if ("seatmap__seats".equals(className) || "seatmap_seats".equals(className) || "seats".equals(className)) {
					return new TypeValue(SvgSeatsGroup.class);
				} else if ("seatmap__labels".equals(className) || "seatmap_labels".equals(className)) {
					return new TypeValue(SvgSectionLabelsGroup.class);
				} else if ("seatmap__row-labels".equals(className) ||
						"seatmap_row-labels".equals(className) ||
						"seatmap__rows-labels".equals(className)) {
					return new TypeValue(SvgSeatLabelsGroup.class);
				}
			}
			if (idNode != null) {
				String id = idNode.getValue();
				if ("stage".equals(id)) {
					return new TypeValue(SvgStageGroup.class);
				}
			}
			return null;
		}

		@Override
		public boolean write(Type type, Object o, NodeMap<OutputNode> nodeMap, Map map) throws Exception {
			return false;
		}

		/**
		 * Carries only the chosen class; getValue returns null and isReference false, so the
		 * persister itself builds a new instance of that class.
		 */
		private class TypeValue implements Value {
			private final Class type;

			public TypeValue(Class type) {
				this.type = type;
			}

			@Override
			public Object getValue() {
				return null;
			}

			@Override
			public void setValue(Object o) {

			}

			@Override
			public Class getType() {
				return type;
			}

			@Override
			public int getLength() {
				return 0;
			}

			@Override
			public boolean isReference() {
				return false;
			}
		}
	}
}
