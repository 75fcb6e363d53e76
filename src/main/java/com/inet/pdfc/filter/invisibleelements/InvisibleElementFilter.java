package com.inet.pdfc.filter.invisibleelements;

import com.inet.cache.image.SerializableImage;
import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.generator.model.text.TextModuleUtils;
import com.inet.pdfc.generator.rendercache.SerializableImageCache;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.ImageElement;
import com.inet.pdfc.model.PaintComparator;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.pdfc.util.ElementCluster;
import com.inet.pdfc.util.FrequencyOfOccurrence;
import com.inet.pdfc.util.LocationUtils;
import com.inet.pdfc.util.RattleSort;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Implements methods to remove all elements that are not visible.
 */
public class InvisibleElementFilter {

  /**
   * Shared by every fill and stroke paint comparison in this class.
   */
  private final static PaintComparator paintComparator = new PaintComparator(0);
  /**
   * Image render transforms map this unit square onto the page.
   */
  private final static Rectangle2D unitRectangle = new Rectangle2D.Double(0, 0, 1, 1);

  /**
   * Filters out all elements that are not in the clip area and determines and removes elements that have the same
   * color as the background. That works especially on clip shapes or successive filling shapes.
   *
   * @param elements The list of elements to filter.
   * @param clip     The clip area.
   * @return A list with merged elements.
   */
  public List<DrawableElement> filter( List<DrawableElement> elements, Rectangle clip ) {
    List<DrawableElement> newElementList = new ArrayList<>(elements.size() / 2);
    // Clip shapes are applied and consumed first, so the later passes see only the visible parts.
    clipElements(elements, null, false, newElementList, clip);
    // Stroke and fill pairs are joined before covering is checked, or one half of a pair would
    // count as covering the other.
    List<DrawableElement> temp = clipCoveredElements(mergeMatchingShapes(newElementList));
    temp = mergeOverlappingShapes(temp);
    temp = removeCoveredElements(temp);
    // Merging can leave a thin stroke in the fill color, so this runs last.
    return dropThinSameColorStrokes(temp);
  }

  /**
   * Rare case where two shape elements with slights differences (e.g. dots) overlap. After shape join the thin stroke
   * has the same color as the fill and makes a flat dot to something round. Remove such stroke again. But not if line
   * had an dash array!
   */
  private List<DrawableElement> dropThinSameColorStrokes( List<DrawableElement> elements ) {
    for( DrawableElement element : elements ) {
      if( element.getType() != ElementType.Shape ) {
        continue;
      }
      dropThinSameColorStroke((ShapeElement)element);
    }
    return elements;
  }

  private void dropThinSameColorStroke( ShapeElement element ) {
    BasicStroke stroke = element.getStroke();
    // Only undashed strokes thinner than 0.5 in the fill's own paint are removed. The element is
    // changed in place.
    if( element.getFillPaint() != null && element.getStrokePaint() != null && stroke != null && stroke.getDashArray() == null
        && stroke.getLineWidth() < 0.5 && paintComparator.isEqual(element.getFillPaint(), element.getStrokePaint()) ) {
      element.setStroke(null);
      element.setStrokePaint(null);
    }
  }

  /**
   * Searches the given list of elements for white or transparent elements that do not cover any element below them
   * and removes them.
   *
   * @param elements The list of elements to filter.
   * @return The filtered list of elements.
   */
  private List<DrawableElement> removeCoveredElements( List<DrawableElement> elements ) {
    // Built on the top-level list only, unlike the other passes.
    ElementCluster cluster = new ElementCluster(elements, false);
    List<DrawableElement> result = new ArrayList<>(elements.size() / 2);

    Set<DrawableElement> coveredElements = new HashSet<>();

    elementLoop:
    for( DrawableElement element : elements ) {
      ElementFate fate = classifyInvisible(element);

      if( fate != ElementFate.dont ) {
        // does it cover another element?
        List<DrawableElement> list = cluster.getElementsInArea(LocationUtils.getNormedBounds(element), false);
        // Nothing nearby: the element is dropped.
        if( list.size() == 0 ) {
          continue;
        }
        Area elementArea = null;
        for( DrawableElement other : list ) {
          if( coveredElements.contains(other) ) {
            // we already removed it
            continue;
          }
          // Lower IDs are drawn earlier, so only elements below this one are considered.
          if( element.getElementID().compareTo(other.getElementID()) <= 0 ) {
            // check only elements below
            continue;
          }
          // Text is cut down to the union of the elements below and disappears where nothing lies
          // beneath it.
          if( element.getType() == ElementType.Text ) {
            // text is clipped to the area of the elements below
            if( elementArea == null ) {
              elementArea = new Area(getElementShape(other));
            } else {
              elementArea.add(new Area(getElementShape(other)));
            }
          } else if( element.getType() == ElementType.Shape ) {
            // keep the shape if it visibly overlaps an element below
            Shape shape = ((ShapeElement)element).getShape();
            // A white or invisible shape is kept when it visibly overlaps something below. The
            // exception is an unfilled shape below whose outline does not reach into this shape.
            if( overlapsVisibly(shape, new Area(shape), other) ) {
              // we accept transparent white over white?
              if( other.getType() == ElementType.Shape && other.getFillPaint() == null ) {
                Shape otherShape = ((ShapeElement)other).getShape();
                if( !overlapsVisibly(otherShape, new Area(otherShape), element) ) {
                  // ok, this is not the case for this element
                  continue;
                }
              }
              result.add(element);
              continue elementLoop;
            }
          } else {
            // it covers another element, keep it
            result.add(element);
            continue elementLoop;
          }
        }
        // check the left over area
        if( elementArea != null ) {
          if( element.getType() == ElementType.Text ) {
            // then we just clip
            clipElement(element, elementArea, result, false, null);
          } else {
            // keep the element
            result.add(element);
          }
        } else if( fate == ElementFate.clearFill ) {
          // use and reuse the element without fill
          ((ShapeElement)element).setFillPaint(null);
          // The visible stroke stays and the white fill is dropped.
          result.add(element);
        } else {
          // we got rid of the element
          coveredElements.add(element);
        }
      } else {
        // we cannot check other element types
        result.add(element);
      }
    }
    return result;
  }

  private enum ElementFate {
    dont, clearFill, remove
  }

  /**
   * Classify the element, whether it is not a relevant shape
   */
  private ElementFate classifyInvisible( DrawableElement element ) {
    if( element.getType().isStructuralType() || element.getType() == ElementType.Annotation ) {
      return ElementFate.dont;
    }
    // Null, white, or a Color with alpha 0. Other paint types never count as invisible.
    boolean isLineWhiteOrInvisible = Color.WHITE.equals(element.getStrokePaint()) || element.getStrokePaint() == null
        || ((element.getStrokePaint() instanceof Color) && ((Color)element.getStrokePaint()).getAlpha() == 0);
    boolean isFillWhiteOrInvisible = Color.WHITE.equals(element.getFillPaint()) || element.getFillPaint() == null
        || ((element.getFillPaint() instanceof Color) && ((Color)element.getFillPaint()).getAlpha() == 0);
    // A shape with a visible stroke and an exactly white fill is reduced to its stroke. Images,
    // annotations and structures are never touched.
    ElementFate fate = ElementFate.remove;
    if( !isLineWhiteOrInvisible && isFillWhiteOrInvisible && element.getType() == ElementType.Shape
        && Color.WHITE.equals(element.getFillPaint()) ) {
      isLineWhiteOrInvisible = true;
      fate = ElementFate.clearFill;
    }
    return isFillWhiteOrInvisible && isLineWhiteOrInvisible && !element.getType().isStructuralType()
        && element.getType() != ElementType.Image ? fate : ElementFate.dont;
  }

  /**
   * Search for elements on top of each other that have complementing fill and stroke paints and that have the same
   * points. This will combine this to a shape with stroke and fill.
   *
   * @param elements The list of elements to filter.
   */
  private List<DrawableElement> mergeMatchingShapes( List<DrawableElement> elements ) {
    Set<DrawableElement> removedElements = new HashSet<>();
    ElementCluster cluster = buildCluster(elements);
    ElementIterator elementIterator = new ElementIterator(elements);
    while( elementIterator.hasNext() ) {
      DrawableElement element = elementIterator.nextElement();
      Rectangle2D bounds = LocationUtils.getNormedBounds(element);
      if( bounds == null ) {
        continue;
      }
      if( element.getType() != ElementType.Shape ) {
        // keep it
        elementIterator.addElement(element);
        continue;
      }
      // Only the element that took the paints stays. The partner is skipped when it is reached
      // later.
      if( removedElements.contains(element) ) {
        // already merged
        continue;
      }
      List<DrawableElement> list = cluster.getElementsInArea(bounds, false);
      ShapeElement shape = (ShapeElement)element;
      for( DrawableElement other : list ) {
        if( other == element || other.getType() != ElementType.Shape ) {
          continue;
        }
        // The element takes the partner's fill, stroke paint and stroke where its own are null.
        if( isComplementaryPair(element, other) ) {
          // merge them
          ShapeElement otherShape = (ShapeElement)other;

          // get the paints
          Paint mainPaint = shape.getFillPaint() == null ? otherShape.getFillPaint() : shape.getFillPaint();
          Paint linePaint = shape.getStrokePaint() == null ? otherShape.getStrokePaint() : shape.getStrokePaint();
          BasicStroke stroke = shape.getStroke() == null ? otherShape.getStroke() : shape.getStroke();
          shape.setFillPaint(mainPaint);
          shape.setStrokePaint(linePaint);
          shape.setStroke(stroke);

          // we remove all but the default one
          removedElements.add(otherShape);
        }
      }
      dropThinSameColorStroke(shape);
      elementIterator.addElement(element);
    }
    return elementIterator.finish();
  }

  /**
   * Search for elements that are on top of each other and reduce the elements below the upper ones until there
   * begin to overlap.
   */
  private List<DrawableElement> clipCoveredElements( List<DrawableElement> elements ) {
    // create a cluster to fast access of elements
    ElementCluster cluster = buildCluster(elements);
    ElementIterator elementIterator = new ElementIterator(elements);
    element_iteration:
    while( elementIterator.hasNext() ) {
      DrawableElement element = elementIterator.nextElement();
      if( element.getType() == ElementType.Annotation ) {
        // we do not dare to change annotations
        elementIterator.addElement(element);
        continue;
      }
      Rectangle2D elementBounds = LocationUtils.getNormedBounds(element);
      // Elements without bounds are dropped here and in the other passes.
      if( elementBounds == null ) {
        continue;
      }
      List<DrawableElement> list = null;
      ElementID elementID = element.getElementID();
      // get the elements
      for( DrawableElement other : cluster.getElementsInArea(elementBounds, false) ) {
        if( other == element ) {
          continue;
        }
        // Both shapes take the combined paints so they draw the same, whichever of them survives.
        if( isComplementaryPair(element, other) ) {
          // merge them
          ShapeElement shape = (ShapeElement)element;
          ShapeElement otherShape = (ShapeElement)other;

          // get the paints
          Paint mainPaint = shape.getFillPaint() == null ? otherShape.getFillPaint() : shape.getFillPaint();
          Paint linePaint = shape.getStrokePaint() == null ? otherShape.getStrokePaint() : shape.getStrokePaint();
          BasicStroke stroke = shape.getStroke() == null ? otherShape.getStroke() : shape.getStroke();
          otherShape.setFillPaint(mainPaint);
          otherShape.setStrokePaint(linePaint);
          otherShape.setStroke(stroke);
          shape.setFillPaint(mainPaint);
          shape.setStrokePaint(linePaint);
          shape.setStroke(stroke);
          dropThinSameColorStroke(otherShape);
          dropThinSameColorStroke(shape);
        }
        // identify whether this is a element above
        if( elementID.compareTo(other.getElementID()) > 0 ) {
          /*
          Elements below are skipped, except for shapes below a text with the same fill color.
          Such text is checked whether it is covered by the shape.
           */
          if( element.getType() == ElementType.Text && other.getType() == ElementType.Shape
              && paintComparator.isEqual(element.getFillPaint(), other.getFillPaint()) ) {
            //the text can also not be above this element. We check, whether the text element is covered by it
            // and probably remove it.
          } else {
            // Only elements drawn later (higher ID) can cover this one.
            continue;
          }
        }
        // check whether the other element overlaps with the element
        Rectangle2D otherBounds = LocationUtils.getNormedBounds(other);
        // Bounding boxes only: the element is dropped even where the covering shape is not
        // rectangular.
        if( otherBounds.contains(elementBounds) ) {
          // the element is completely covered, drop it
          continue element_iteration;
        } else if( !LocationUtils.intersects(elementBounds, otherBounds) || canMergeShapes(element, other) ) {
          // do not care for this element
          continue;
        }
        if( list == null ) {
          list = new ArrayList<>();
        }
        // we found one
        list.add(other);
      }
      if( list != null && list.size() > 0 ) {
        list = collectCoveringElements(element, list);
        if( list.size() == 0 ) {
          // we continue to the next element
          elementIterator.addElement(element);
          continue;
        }
        // compute the difference
        Area clip = new Area(elementBounds);
        Area otherClip = new Area(getElementShape(list.get(0)));
        for( int i = 1; i < list.size(); i++ ) {
          otherClip.add(new Area(getElementShape(list.get(i))));
        }
        // Covering elements that lie wholly inside the element's bounds would cut a hole, so the
        // element is kept whole. It is only cut back where the covering union reaches past its
        // edge.
        if( clip.contains(otherClip.getBounds2D()) ) {
          // keep as is
          elementIterator.addElement(element);
          continue;
        }
        // The element keeps its bounds minus everything covering it.
        clip.subtract(otherClip);
        // add the element, we clipped it
        clipElement(element, clip, elementIterator, false, null);
      } else {
        // keep as is
        elementIterator.addElement(element);
      }
    }
    return elementIterator.finish();
  }

  /**
   * Walks a tree of StructureElements depth first and hands out only the leaf elements. The caller
   * passes each element it keeps to addElement, which puts it into a fresh copy of the structure
   * it came from, so the tree shape is rebuilt around the kept elements. Every element that is
   * never passed to addElement is dropped from the result. The List methods exist so the iterator
   * can serve as the target list of clipElement; only the add, addAll, insertAt and toArray
   * variants work, and the rest throw IllegalStateException.
   */
  private static class ElementIterator implements Iterator, List {

    private Iterator<DrawableElement> currentIterator;

    private List<DrawableElement> resultList;

    private List<DrawableElement> targetList;

    private LinkedList<Iterator<DrawableElement>> iteratorStack = new LinkedList<>();

    private LinkedList<StructureElement> structureStack = new LinkedList<>();

    public ElementIterator( List<DrawableElement> elements ) {
      resultList = new ArrayList<>(elements.size() / 2);
      targetList = resultList;
      currentIterator = elements.iterator();
      iteratorStack.add(currentIterator);
    }

    public boolean hasNext() {
      if( currentIterator.hasNext() ) {
        return true;
      }
      // The current level may be exhausted while an outer level still has elements, so every
      // iterator on the stack is checked.
      for( Iterator it : iteratorStack ) {
        if( it.hasNext() ) {
          return true;
        }
      }
      return false;
    }

    public DrawableElement nextElement() {
      while( !currentIterator.hasNext() ) {
        // close an element
        StructureElement currentStructure = structureStack.poll();
        // Closing a structure: the target goes back to the parent copy, or to the top-level
        // result. A copy that received no children is left out.
        targetList = structureStack.size() > 0 ? structureStack.peek().getChildren() : resultList;
        if( currentStructure.getChildren().size() > 0 ) {
          targetList.add(currentStructure);
        }
        iteratorStack.poll();
        currentIterator = iteratorStack.peek();
        if( currentIterator == null ) {
          // Reached only when every level is exhausted, so calling nextElement after hasNext
          // returned false fails here.
          throw new NoSuchElementException();
        }
      }
      DrawableElement element = currentIterator.next();
      // Entering a structure pushes a copy with a new, empty children list and makes that list the
      // target. The copy is appended to its parent only when it is closed, after all its children
      // have been handled, so sibling order is kept.
      while( element.getType().isStructuralType() ) {
        // get the currentIterator at the current location
        StructureElement currentStructure = (StructureElement)element;
        targetList = new ArrayList<>();
        StructureElement copy = new StructureElement(currentStructure.getType(), currentStructure.getBounds(), targetList,
            currentStructure.getPageIndex(), currentStructure.getElementID());
        structureStack.push(copy);
        currentIterator = currentStructure.getChildren().iterator();
        iteratorStack.push(currentIterator);

        // iterate over the sub elements
        element = currentIterator.next();
      }
      return element;
    }

    public List<DrawableElement> finish() {
      // Structures still open after the last element are closed here. Without this, the elements
      // kept inside them would never reach the result.
      while( !structureStack.isEmpty() ) {
        // close an element
        StructureElement currentStructure = structureStack.poll();
        targetList = structureStack.size() > 0 ? structureStack.peek().getChildren() : resultList;
        if( currentStructure.getChildren().size() > 0 ) {
          targetList.add(currentStructure);
        }
      }

      return resultList;
    }

    public int size() {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public boolean isEmpty() {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public boolean contains( Object o ) {
      throw new IllegalStateException("Not implemented");
    }

    public Iterator iterator() {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public Object [] toArray() {
      return resultList.toArray();
    }

    @Override
    public Object [] toArray( Object [] objects ) {
      return resultList.toArray(objects);
    }

    public boolean addElement( DrawableElement element ) {
      return targetList.add(element);
    }

    @Override
    public boolean remove( Object o ) {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public boolean containsAll( Collection collection ) {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public boolean addAll( Collection collection ) {
      return targetList.addAll(collection);
    }

    @Override
    public boolean addAll( int i, Collection collection ) {
      return targetList.addAll(i, collection);
    }

    @Override
    public boolean removeAll( Collection collection ) {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public boolean retainAll( Collection collection ) {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public void clear() {
      throw new IllegalStateException("Not implemented");
    }

    public DrawableElement getAt( int i ) {
      throw new IllegalStateException("Not implemented");
    }

    public DrawableElement setAt( int i, DrawableElement drawableElement ) {
      throw new IllegalStateException("Not implemented");
    }

    public void insertAt( int i, DrawableElement drawableElement ) {
      // Writes into the top-level result at the given index, not into the current structure.
      resultList.add(i, drawableElement);
    }

    public DrawableElement removeAt( int i ) {
      throw new IllegalStateException("Not implemented");
    }

    public int indexOf( Object o ) {
      throw new IllegalStateException("Not implemented");
    }

    public int lastIndexOf( Object o ) {
      throw new IllegalStateException("Not implemented");
    }

    public ListIterator listIterator() {
      throw new IllegalStateException("Not implemented");
    }

    public ListIterator listIterator( int i ) {
      throw new IllegalStateException("Not implemented");
    }

    public List subList( int i, int i1 ) {
      throw new IllegalStateException("Not implemented");
    }

    @Override
    public Object next() {
      return nextElement();
    }

    @Override
    public Object remove( int i ) {
      return removeAt(i);
    }

    public void add( int i, Object o ) {
      insertAt(i, (DrawableElement)o);
    }

    @Override
    public Object set( int i, Object o ) {
      return setAt(i, (DrawableElement)o);
    }

    @Override
    public Object get( int i ) {
      return getAt(i);
    }

    @Override
    public boolean add( Object o ) {
      return addElement((DrawableElement)o);
    }
  }

  /**
   * The cluster must see the leaf elements inside nested structures, so the list is wrapped in a
   * temporary block and serialized flat. The wrapper with the DUMMY ID only exists for this and
   * never reaches the output.
   */
  private ElementCluster buildCluster( List<DrawableElement> elements ) {
    List<DrawableElement> allElements = new ArrayList<>();
    new StructureElement(ElementType.Block, new Rectangle2D.Double(), elements, 0, ElementID.DUMMY).serialize(allElements);
    return new ElementCluster(allElements, false);
  }

  /**
   * Collects the elements that visibly overlap the given element, directly or through a chain of overlapping
   * elements. Text elements are ignored.
   *
   * @param element The element to check.
   * @param elements The candidate elements.
   * @return The overlapping elements, or an empty list if none overlaps the element directly.
   */
  private List<DrawableElement> collectCoveringElements( DrawableElement element, List<DrawableElement> elements ) {
    Shape shape = element instanceof ShapeElement ? ((ShapeElement)element).getShape()
        : LocationUtils.getNormedBounds(element);
    Area area = new Area(shape);
    List<DrawableElement> overlapping = new ArrayList<>();
    List<DrawableElement> others = new ArrayList<>();
    for( DrawableElement other : elements ) {
      if( other.getType() == ElementType.Text ) {
        continue;
      }
      if( overlapsVisibly(shape, area, other) ) {
        overlapping.add(other);
      } else {
        others.add(other);
      }
    }
    // Without a direct overlap, chained ones do not matter and nothing covers the element.
    if( overlapping.size() == 0 ) {
      return new ArrayList<>();
    }
    if( others.size() == 0 ) {
      return overlapping;
    }
    List<DrawableElement> result = new ArrayList<>(overlapping);
    List<DrawableElement> found = new ArrayList<>();
    // Each round searches only among the elements found in the previous round. Every element moves
    // at most once from others to result, so the loop ends.
    do {
      List<DrawableElement> remaining = new ArrayList<>();
      found.clear();
      // search the elements that overlap the elements found in the last round
      ElementCluster cluster = new ElementCluster(overlapping, false);
      otherLoop:
      for( DrawableElement other : others ) {
        List<DrawableElement> list = cluster.getElementsInArea(LocationUtils.getNormedBounds(other), false);
        if( list.size() == 0 ) {
          remaining.add(other);
          continue;
        }
        Shape otherShape = other instanceof ShapeElement ? ((ShapeElement)other).getShape()
            : LocationUtils.getNormedBounds(other);
        Area otherArea = new Area(otherShape);
        for( DrawableElement candidate : list ) {
          if( overlapsVisibly(otherShape, otherArea, candidate) ) {
            found.add(other);
            continue otherLoop;
          }
        }
        remaining.add(other);
      }
      result.addAll(found);
      others = remaining;
      overlapping = new ArrayList<>(found);
    } while( found.size() > 0 );
    return result;
  }

  /**
   * Check whether the element intersects the shape without lying completely inside its bounds, and whether the
   * areas really overlap.
   *
   * @param shape The shape.
   * @param area The area of the shape.
   * @param element The element to check.
   * @return true if they overlap
   */
  private boolean overlapsVisibly( Shape shape, Area area, DrawableElement element ) {
    // An element whose bounds lie fully inside the shape does not count, nor one whose bounds miss
    // it. A non-shape counts on its bounds alone, and a shape only when the two areas really
    // intersect.
    Rectangle2D bounds = LocationUtils.getNormedBounds(element);
    if( !shape.contains(bounds) && shape.intersects(bounds) ) {
      if( !(element instanceof ShapeElement) ) {
        return true;
      }
      Area elementArea = new Area(((ShapeElement)element).getShape());
      elementArea.intersect(area);
      return !elementArea.isEmpty();
    }
    return false;
  }

  /**
   * Merges overlapping shapes with matching paints into single shapes.
   */
  private List<DrawableElement> mergeOverlappingShapes( List<DrawableElement> elements ) {
    ElementCluster cluster = buildCluster(elements);
    Map<DrawableElement, List<DrawableElement>> overlapSets = new LinkedHashMap<>();
    ElementIterator elementIterator = new ElementIterator(elements);
    while( elementIterator.hasNext() ) {
      DrawableElement element = elementIterator.nextElement();
      Rectangle2D bounds = LocationUtils.getNormedBounds(element);
      if( bounds == null ) {
        continue;
      }
      // Grown by 0.5 on each side so shapes that only touch or have a small gap are found.
      // Example: (10,10,5,5) becomes (9.5,9.5,6,6).
      Rectangle2D.Double hasToIntersect = new Rectangle2D.Double(bounds.getX() - 0.5, bounds.getY() - 0.5,
          bounds.getWidth() + 1, bounds.getHeight() + 1);
      ElementID elementID = element.getElementID();
      // get the elements that overlap this
      List<DrawableElement> list = cluster.getElementsInArea(hasToIntersect, false);
      for( DrawableElement other : list ) {
        if( other == element ) {
          continue;
        }
        // Only pairs with the other element at or above are recorded. The map is filled for both
        // sides, so every pair is still found once.
        if( elementID.compareTo(other.getElementID()) > 0 ) {
          // we try it only starting with elements above
          continue;
        }
        if( other == element ) {
          continue;
        }
        // Once a candidate's bounds cover this element, the remaining candidates are not paired
        // with it.
        if( LocationUtils.getNormedBounds(other).contains(bounds) ) {
          // the element is completely covered by another one
          break;
        } else if( canMergeShapes(element, other) ) {
          // map other and current element to their list of intersecting elements
          overlapSets.computeIfAbsent(element, r -> new ArrayList<>()).add(other);
          overlapSets.computeIfAbsent(other, r -> new ArrayList<>()).add(element);
        }
      }
    }
    // No pair found, so the input list is returned as it is.
    if( overlapSets.size() == 0 ) {
      return elements;
    }
    elementIterator = new ElementIterator(elements);
    Set<DrawableElement> addedElements = new HashSet<>();
    while( elementIterator.hasNext() ) {
      DrawableElement element = elementIterator.nextElement();
      // A later member of a group that was already merged: dropped, and the set entry removed
      // since each element is met only once.
      if( addedElements.contains(element) ) {
        // remove it from the list
        addedElements.remove(element);
      } else if( overlapSets.containsKey(element) ) {
        List<Shape> shapes = new ArrayList<>();
        List<DrawableElement> intersectingElements = collectMergeGroup(overlapSets, shapes, element);
        // align the points of the shapes
        Shape [] shapeArray = shapes.toArray(new Shape [shapes.size()]);
        List<Shape> alignedShapes = alignShapeVertices(shapeArray);
        // convert to area
        Area result = null;
        for( Shape shape : alignedShapes ) {
          if( result == null ) {
            result = new Area(shape);
          } else {
            result.add(new Area(shape));
          }
        }
        if( result == null || result.isEmpty() ) {
          // just keep the element
          elementIterator.addElement(element);
        } else {
          // get colors and fill from elements that have them
          Paint fillPaint = element.getFillPaint();
          BasicStroke stroke = element instanceof ShapeElement ? ((ShapeElement)element).getStroke() : null;
          Paint strokePaint = element.getStrokePaint();
          // Missing paints are borrowed from the members only for a group of exactly two. Larger
          // groups keep the first element's paints, nulls included.
          if( intersectingElements.size() == 2 ) {
            for( DrawableElement drawableElement : intersectingElements ) {
              if( drawableElement instanceof ShapeElement ) {
                ShapeElement shapeElement = (ShapeElement)drawableElement;
                if( stroke == null ) {
                  stroke = shapeElement.getStroke();
                }
                if( strokePaint == null ) {
                  strokePaint = shapeElement.getStrokePaint();
                }
                if( fillPaint == null ) {
                  fillPaint = drawableElement.getFillPaint();
                }
              }
            }
          }
          // add all elements as already added and do not reparse them
          addedElements.addAll(intersectingElements);
          // The merged shape takes the place and ID of the first member met. Members may sit in
          // different structures, and the others vanish from theirs.
          ShapeElement mergedShape = new ShapeElement(false, element.getPageIndex(), null, removeRedundantSegments(result),
              stroke, strokePaint, fillPaint, element.getElementID());
          elementIterator.addElement(mergedShape);
        }
      } else {
        elementIterator.addElement(element);
      }
    }
    return elementIterator.finish();
  }

  /**
   * Compute a reasonable 'smoothing' value for processing shapes associated with given shape.
   *
   * @param s A shape
   */
  private static double strokeTolerance( Shape s ) {
    // Half a tenth of the smaller side, capped at 0.5, so snapping never moves a point more than a
    // small part of the shape. Example: integer bounds 100 x 4 give min(0.5, 5, 0.2) = 0.2.
    Rectangle2D rect = s.getBounds();
    return Math.min(0.5, // prevent errors for large shapes
        Math.min(rect.getWidth() / 10.0 * 0.5, // prevent errors for vertical/horizontal shapes
            rect.getHeight() / 10.0 * 0.5));
  }

  /**
   * Return a list of end points of the segments in shape.
   *
   * @param s0 The shape
   * @return List of end points
   */
  private static List<Point2D> shapePoints( Shape s0 ) {
    List<Point2D> points0 = new ArrayList<>();

    // One end point per line, quad, cubic or move segment, in path order. Control points and close
    // segments add nothing. Comparisons built on this list depend on both paths starting at the
    // same point and running the same way.
    PathIterator pi0 = s0.getPathIterator(null);
    while( !pi0.isDone() ) {
      double[] segments0 = new double[6];
      int type0 = pi0.currentSegment(segments0);

      double x, y;
      switch( type0 ) {
        case PathIterator.SEG_CUBICTO:
          x = segments0[4];
          y = segments0[5];
          break;
        case PathIterator.SEG_QUADTO:
          x = segments0[2];
          y = segments0[3];
          break;
        case PathIterator.SEG_LINETO:
        case PathIterator.SEG_MOVETO:
          x = segments0[0];
          y = segments0[1];
          break;
        default:
          // close path
          pi0.next();
          continue;
      }

      points0.add(new Point2D.Double(x, y));
      pi0.next();
    }
    return points0;
  }

  /**
   * Align the connection points between shapes - so the shapes have the same vertical and horizonal start and end
   * points. The remapped shapes are returned.
   *
   * @param shape A list of input shapes.
   *
   */
  private static List<Shape> alignShapeVertices( Shape... shape ) {
    double maxError = 0;
    List<Point2D> points = new ArrayList<>();
    for( Shape s : shape ) {
      maxError += strokeTolerance(s);
      points.addAll(shapePoints(s));
    }

    // Example: tolerances 0.5 and 0.2 give 0.35 as the grouping distance for all points.
    maxError = maxError / shape.length; // Uses average tolerance

    /*
     * Build up a mapping between the shape(s) end points and their new locations
     */

    Map<Point2D, Point2D> shapePoints = new HashMap<>();

    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for( Point2D point : points ) {
      // Keyed by point equality, so an end point shared exactly by several shapes has one entry
      // and moves to the same new place in all of them. That shared move is what makes the shapes
      // meet after alignment.
      shapePoints.put(point, new Point2D.Double());

      minX = Math.min(minX, point.getX());
      minY = Math.min(minY, point.getY());

      maxX = Math.max(maxX, point.getX());
      maxY = Math.max(maxY, point.getY());
    }

    // assign X values for each shape end point
    RattleSort sortedX = new RattleSort(point -> ((Point2D)point).getX());
    List<FrequencyOfOccurrence> sortedAverageX = sortedX.sort(points, maxError);
    for( int i = 0; i < sortedAverageX.size(); i++ ) {
      FrequencyOfOccurrence group = sortedAverageX.get(i);

      double x;
      // The first and last group get the overall minimum and maximum, so the outer edges of the
      // combined shapes do not move inwards.
      if( i == 0 ) {
        x = minX;
      } else if( i == sortedAverageX.size() - 1 ) {
        x = maxX;
      } else {
        x = group.doubleValue();
      }
      // Every point of one group gets the same x. The y is set in the second pass, which keeps
      // this x.
      for( Point2D point : (List<Point2D>)(List)group.getOccurrences() ) {
        shapePoints.get(point).setLocation(x, 0);
      }
    }

    // assign Y values for each shape end point
    RattleSort sortedY = new RattleSort(point -> ((Point2D)point).getY());
    List<FrequencyOfOccurrence> sortedAverageY = sortedY.sort(points, maxError);
    for( int i = 0; i < sortedAverageY.size(); i++ ) {
      FrequencyOfOccurrence group = sortedAverageY.get(i);

      double y;
      if( i == 0 ) {
        y = minY;
      } else if( i == sortedAverageY.size() - 1 ) {
        y = maxY;
      } else {
        y = group.doubleValue();
      }
      for( Point2D point : (List<Point2D>)(List)group.getOccurrences() ) {
        Point2D newPoint = shapePoints.get(point);
        newPoint.setLocation(newPoint.getX(), y);
      }
    }

    // build areas from the shapes using new location of shape points
    List<Shape> regions = new ArrayList<>();
    for( Shape s : shape ) {
      regions.add(removeRedundantSegments(remapShape(s, shapePoints)));
    }
    return regions;
  }

  /**
   * Map shape from old locations to new locations. The mapping must contain each end point of each sub-path on
   * original shape.
   *
   * @param s0 The shape to remap
   * @param shapePoints The set mapping contains every sub-path end point on the origin shape
   * @return A new shape
   */
  private static Shape remapShape( Shape s0, Map<Point2D, Point2D> shapePoints ) {
    // Only end points are moved. Curve control points are copied unchanged, and an end point
    // missing from the map keeps its place.
    PathIterator pi0 = s0.getPathIterator(new AffineTransform());
    Path2D p = new Path2D.Double(pi0.getWindingRule());

    double[] segments = new double[6];
    while( !pi0.isDone() ) {
      int segCode = pi0.currentSegment(segments);

      Point2D oldPoint;
      switch( segCode ) {
        case PathIterator.SEG_CLOSE: {
          p.closePath();
          pi0.next();
          continue;
        }
        case PathIterator.SEG_CUBICTO:
          oldPoint = new Point2D.Double(segments[4], segments[5]);
          break;
        case PathIterator.SEG_QUADTO:
          oldPoint = new Point2D.Double(segments[2], segments[3]);
          break;
        default:
          oldPoint = new Point2D.Double(segments[0], segments[1]);
      }

      // Get new location for old point from shape points
      Point2D newPoint = shapePoints.getOrDefault(oldPoint, oldPoint);

      switch( segCode ) {
        case PathIterator.SEG_LINETO:
          p.lineTo(newPoint.getX(), newPoint.getY());
          break;
        case PathIterator.SEG_MOVETO:
          p.moveTo(newPoint.getX(), newPoint.getY());
          break;
        case PathIterator.SEG_CLOSE:
          throw new IllegalStateException("Inconsistent segment state");
        case PathIterator.SEG_QUADTO:
          p.quadTo(segments[0], segments[1], newPoint.getX(), newPoint.getY());
          break;
        case PathIterator.SEG_CUBICTO:
          p.curveTo(segments[0], segments[1], segments[2], segments[3], newPoint.getX(), newPoint.getY());
          break;
        default:
          break;
      }
      pi0.next();
    }
    p.closePath();
    return p;
  }

  /**
   * Removes line points that lie almost on the line between their neighbor points.
   *
   * @param shape The shape to convert
   */
  private static Shape removeRedundantSegments( Shape shape ) {
    PathIterator pi = shape.getPathIterator(new AffineTransform());
    Path2D p = new Path2D.Double(pi.getWindingRule());

    double[] segments = new double[6];
    Point2D lastPoint = null;
    Point2D nextPoint = null;
    while( !pi.isDone() ) {
      int segCode = pi.currentSegment(segments);

      Point2D point = null;
      switch( segCode ) {
        case PathIterator.SEG_CLOSE:
          break;
        case PathIterator.SEG_CUBICTO:
          point = new Point2D.Double(segments[4], segments[5]);
          break;
        case PathIterator.SEG_QUADTO:
          point = new Point2D.Double(segments[2], segments[3]);
          break;
        default:
          point = new Point2D.Double(segments[0], segments[1]);
      }

      // A held point must be written before any move, curve or close segment, or that corner would
      // be lost. A point equal to the last written one is skipped.
      if( segCode != PathIterator.SEG_LINETO && nextPoint != null ) {
        // complete line end point
        if( !nextPoint.equals(lastPoint) ) {
          p.lineTo(nextPoint.getX(), nextPoint.getY());
        }
        nextPoint = null;
      }

      switch( segCode ) {
        case PathIterator.SEG_LINETO:
          // The previous line end point is held back and written only when the new point lies more
          // than 0.1 (squared distance 0.01) off the line through the last written point and the
          // held point. Example: last (0,0), held (5,0), new (10,0.05) gives 0.0025, so (5,0) is
          // dropped and the line runs straight to the next kept point.
          if( nextPoint != null && !nextPoint.equals(lastPoint)
              // keep the memory point only if it is not on the line from the last point to the new point
              && Line2D.ptLineDistSq(lastPoint.getX(), lastPoint.getY(), nextPoint.getX(), nextPoint.getY(), point.getX(),
              point.getY()) > 0.01 ) {
            p.lineTo(nextPoint.getX(), nextPoint.getY());
            lastPoint = nextPoint;
          }
          // set the memory point
          nextPoint = point;
          break;
        case PathIterator.SEG_MOVETO:
          lastPoint = point;
          p.moveTo(point.getX(), point.getY());
          break;
        case PathIterator.SEG_CLOSE:
          p.closePath();
          break;
        case PathIterator.SEG_QUADTO:
          lastPoint = point;
          p.quadTo(segments[0], segments[1], point.getX(), point.getY());
          break;
        case PathIterator.SEG_CUBICTO:
          lastPoint = point;
          p.curveTo(segments[0], segments[1], segments[2], segments[3], point.getX(), point.getY());
          break;
        default:
          break;
      }
      pi.next();
    }
    p.closePath();
    return p;
  }

  /**
   * Collect all elements that have to be merged.
   *
   * @param overlapSets The overlapping elements of each element
   * @return all elements of the merge group
   */
  private List<DrawableElement> collectMergeGroup( Map<DrawableElement, List<DrawableElement>> overlapSets,
                                                   List<Shape> shapes, DrawableElement element ) {
    List<DrawableElement> resultSet = new ArrayList<>();
    shapes.add(((ShapeElement)element).getShape());
    resultSet.add(element);
    // Entries are removed as they are visited, so each group is collected once and the caller no
    // longer finds its members in the map. The caller checks the key first, so the list here is
    // never null.
    List<DrawableElement> list = overlapSets.remove(element);
    Set<DrawableElement> alreadyParsedElements = new HashSet<>();
    alreadyParsedElements.add(element);
    alreadyParsedElements.addAll(list);
    List<DrawableElement> candidates;
    do {
      candidates = new ArrayList<>();
      for( DrawableElement drawableElement : list ) {
        if( overlapSets.containsKey(drawableElement) ) {
          // Members without a fill paint still join the group, and are dropped from the output
          // with it, but their shapes are not part of the union. The start element's shape is
          // always added.
          if( drawableElement.getFillPaint() != null ) {
            // we compute a overlap and add the shape to the clip
            shapes.add(((ShapeElement)drawableElement).getShape());
          }
          // add to the result list
          resultSet.add(drawableElement);
          // add all sub elements, but mark existing elements as already parsed
          List<DrawableElement> subList = overlapSets.remove(drawableElement);
          for( DrawableElement d : subList ) {
            if( !alreadyParsedElements.contains(d) ) {
              // add it to check its own overlap set again
              alreadyParsedElements.add(d);
              candidates.add(d);
            }
          }
        }
      }
      list = candidates;
    } while( candidates.size() > 0 );
    return resultSet;
  }

  /**
   * Two pure fills merge when their fill paints are equal and their aligned, polygonal outlines
   * join into one region. A pure fill and a stroked shape follow the same rule as
   * isComplementaryPair. Two non-pure fills never merge.
   */
  private boolean canMergeShapes( DrawableElement a, DrawableElement b ) {
    if( a.getType() == ElementType.Shape && b.getType() == ElementType.Shape ) {
      ShapeElement sa = (ShapeElement)a;
      boolean aIsNotPureFill = (sa.getFillPaint() == null || (sa.getStroke() != null && sa.getStrokePaint() != null));
      ShapeElement sb = (ShapeElement)b;
      boolean bIsNotPureFill = (sb.getFillPaint() == null || (sb.getStroke() != null && sb.getStrokePaint() != null));
      // ignore when both are not pure fill shapes
      if( aIsNotPureFill && bIsNotPureFill ) {
        return false;
      }
      if( aIsNotPureFill != bIsNotPureFill ) {
        // we check only the paints
        ShapeElement fillShape = bIsNotPureFill ? sa : sb;
        ShapeElement lineShape = bIsNotPureFill ? sb : sa;
        if( !paintComparator.isEqual(fillShape.getFillPaint(), lineShape.getStrokePaint()) ) {
          return false;
        }
        // and we check the shape
        List<Point2D> list1 = shapePoints(fillShape.getShape());
        List<Point2D> list2 = shapePoints(lineShape.getShape());
        return samePoints(list1, list2);
      } else {
        if( !paintComparator.isEqual(sa.getFillPaint(), sb.getFillPaint()) ) {
          return false;
        }
        // align the shapes and compare the result
        List<Shape> shapes = alignShapeVertices(sa.getShape(), sb.getShape());
        // Example: rectangles (0,0,10,10) and (10.2,0,10,10) snap to a shared edge and unite into
        // one region, so they merge.
        Area area1 = new Area(removeRedundantSegments(shapes.get(0)));
        Area area2 = new Area(removeRedundantSegments(shapes.get(1)));
        // check whether both are polygonal and their union is a single region
        if( area1.isPolygonal() && area2.isPolygonal() ) {
          area1.add(area2);
          return area1.isSingular();
        } else {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * True only for two shapes where exactly one is a pure fill (fill and no complete stroke). The
   * pure fill's fill paint must equal the other's stroke paint, and both outlines must have the
   * same end points within 0.5.
   */
  private boolean isComplementaryPair( DrawableElement a, DrawableElement b ) {
    if( a.getType() == ElementType.Shape && b.getType() == ElementType.Shape ) {
      ShapeElement sa = (ShapeElement)a;
      boolean aIsNotPureFill = (sa.getFillPaint() == null || (sa.getStroke() != null && sa.getStrokePaint() != null));
      ShapeElement sb = (ShapeElement)b;
      boolean bIsNotPureFill = (sb.getFillPaint() == null || (sb.getStroke() != null && sb.getStrokePaint() != null));
      // ignore when both are of the same kind
      if( aIsNotPureFill == bIsNotPureFill ) {
        return false;
      }
      // we check only the paints
      ShapeElement fillShape = bIsNotPureFill ? sa : sb;
      ShapeElement lineShape = bIsNotPureFill ? sb : sa;
      if( !paintComparator.isEqual(fillShape.getFillPaint(), lineShape.getStrokePaint()) ) {
        return false;
      }
      // and we check the shape
      List<Point2D> list1 = shapePoints(fillShape.getShape());
      List<Point2D> list2 = shapePoints(lineShape.getShape());
      return samePoints(list1, list2);
    } else {
      return false;
    }
  }

  /**
   * Check whether the two lists of points differ with more than some epsilon.
   *
   * @param list1 A list
   * @param list2 Another list
   * @return Returns true if they point to about the same locations
   */
  private boolean samePoints( List<Point2D> list1, List<Point2D> list2 ) {
    // Points are paired by index, so two outlines of the same points starting at different corners
    // do not match. Example: (0,0) against (0.3,0.4) is distance 0.5 and still matches.
    if( list1.size() != list2.size() ) {
      // check only same sized shapes
      return false;
    }
    for( int i1 = 0; i1 < list1.size(); i1++ ) {
      Point2D point1 = list1.get(i1);
      Point2D point2 = list2.get(i1);
      if( point1.distance(point2) > 0.5 ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Get a shape representation of the element. This is mostly the rendering area, except for text.
   */
  private Shape getElementShape( DrawableElement element ) {
    // Images use the unit square through their render transform, so a rotated image gives its
    // drawn parallelogram instead of its bounding box.
    switch( element.getType() ) {
      case Shape:
        return ((ShapeElement)element).getShape();
      case Image:
        return ((ImageElement)element).getRenderTransform().createTransformedShape(unitRectangle);
      default:
        return LocationUtils.getNormedBounds(element);
    }
  }

  /**
   * Returns the clip in force after the last element, or the clip passed in if no clip shape
   * occurs.
   */
  private static Shape clipElements( List<DrawableElement> elements, Area clip, boolean removeClip,
                                     List<DrawableElement> targetList, Rectangle rectangle ) {
    // clip all other elements
    Rectangle2D clip2D = clip != null ? clip.getBounds2D() : null;
    for( DrawableElement drawableElement : elements ) {
      // check special elements
      if( !removeClip && drawableElement instanceof ShapeElement && ((ShapeElement)drawableElement).getIsClip() ) {
        // A clip shape replaces the current clip for the following siblings and is itself never
        // added to the output. A null clip shape lifts the clip. A clip set inside a structure
        // does not carry back to the parent level, because the nested return value is not used.
        Shape shape = ((ShapeElement)drawableElement).getShape();
        // new area
        clip = shape != null ? new Area(shape) : null;
        clip2D = shape != null ? shape.getBounds2D() : null;
      } else {
        Area drawedClip = clip;

        Rectangle2D elementBounds = LocationUtils.getNormedBounds(drawableElement);
        if( elementBounds == null ) {
          continue;
        }
        // the element has to touch the given rectangle
        if( rectangle == null || LocationUtils.intersects(rectangle, elementBounds) ) {
          if( !removeClip ) {
            if( clip2D != null && drawableElement.getType() == ElementType.Text && drawableElement instanceof TextElement ) {
              // we set the clip for the text output, since we have to reduce it before we start to work with the glyphs
              ((TextElement)drawableElement).setClip(clip2D);
            }
            // An image carrying its own render clip is clipped by that instead of the current
            // clip.
            if( drawableElement instanceof ImageElement ) {
              // an image is always located in a clip
              Shape shape = ((ImageElement)drawableElement).getRenderClip();
              if( shape != null ) {
                drawedClip = new Area(shape);
              }
            }
          }
          // Elements whose bounds miss the clip bounds are dropped. Elements without bounds, or
          // outside the given rectangle when one is given, are dropped above.
          if( clip2D != null && !LocationUtils.intersects(elementBounds, clip2D) ) {
            // the clip does not touch the element, so it is not visible
            continue;
          }
          clipElement(drawableElement, drawedClip, targetList, removeClip, rectangle);
        }
      }
    }
    // return the last clip
    return clip;
  }

  /**
   * Adds the visible part of one element to targetList. Structures are clipped recursively, shapes
   * and text may split into several pieces, and element types not handled here are added
   * unclipped.
   */
  private static void clipElement( DrawableElement element, Area clip, List<DrawableElement> targetList, boolean removeClip,
                                  Rectangle rectangle ) {
    if( element.getType().isStructuralType() ) {
      // clip the children of structures
      StructureElement structureElement = (StructureElement)element;
      // The structure's own children list is cleared and refilled in place, and the structure is
      // kept only if some child survives.
      ArrayList<DrawableElement> children = new ArrayList<>(structureElement.getChildren());
      structureElement.getChildren().clear();
      clipElements(children, clip, removeClip, structureElement.getChildren(), rectangle);
      if( structureElement.getChildren().size() > 0 ) {
        // keep this structure element
        targetList.add(structureElement);
      }
      return;
    }
    if( clip == null ) {
      // just add as is
      targetList.add(element);
      return;
    }
    switch( element.getType() ) {
      case Shape: {
        ShapeElement shapeElement = (ShapeElement)element;
        // shapes are mostly the filter content
        if( shapeElement.getFillPaint() == null && shapeElement.getStrokePaint() == null ) {
          break;
        }
        clipShape(clip, shapeElement, targetList);
        break;
      }
      case Image: {
        // an image is only clipped and modified if we can reduce the effort
        DrawableElement drawableElement = clipImage(clip, (ImageElement)element);
        if( drawableElement != null ) {
          targetList.add(drawableElement);
        }
        break;
      }
      case Text: {
        TextElement textElement = (TextElement)element;
        if( textElement.getFillPaint() == null && textElement.getStrokePaint() == null ) {
          // if both paints are not set, we ignore it
          break;
        }
        List<TextElement> list = TextModuleUtils.clipText(textElement, clip, null);
        targetList.addAll(list);
        break;
      }
      default:
        targetList.add(element);
        break;
    }
  }

  /**
   * Returns the element unchanged when it lies fully inside the clip or the visible part is not
   * rectangular. Returns null when it lies fully outside, and a cropped copy otherwise.
   */
  private static DrawableElement clipImage( Area clip, ImageElement element ) {
    // only the outer border is interesting for the change
    Area area = new Area(element.getBounds());
    area.subtract(clip);
    if( area.isEmpty() ) {
      // the image has no part outside the clip. Just let it be
      return element;
    } else {
      // get the part inside the clip
      area = new Area(element.getBounds());
      area.intersect(clip);
      if( area.isEmpty() ) {
        // the whole image is outside the clip
        return null;
      }
      // check whether the area is a simple shape
      if( !area.isRectangular() ) {
        // keep the image as is for non-rectangular clips
        return element;
      }
      // use the new image
      return cropImage(element, area.getBounds2D());
    }
  }

  /**
   * Crop the given image to the location of the clip.
   * @param element   An image element to crop.
   * @param clip2D    A rectangle in the page coordinates.
   * @return Returns a new image element with the cropped image. Or null, if image is completly outside.
   */
  private static ImageElement cropImage( ImageElement element, Rectangle2D clip2D ) {
    // Without a cache key the pixels cannot be fetched, so the image stays uncropped.
    Object cacheKey = element.getCacheKey();
    if( cacheKey == null ) {
      // we give up without a cache key
      return element;
    }
    // Cropping stores a new image, so it needs the image cache of the session bound to the current
    // thread.
    SerializableImageCache imageStore = PdfcSession.getStoreMapFromSession();
    if( imageStore == null ) {
      throw new IllegalStateException("A PdfcSession is required in the current thread to process image clipping");
    }
    SerializableImage serializableImage = imageStore.getImage(cacheKey);
    if( serializableImage == null || serializableImage.getImage() == null ) {
      // if element or image do not exist, we return the element as is
      return element;
    }
    try {
      // we get the transform that translates from the page coordinate system into the image coordinate system
      AffineTransform pageToImage = element.getRenderTransform().createInverse();
      // transform the rectangle
      Shape imageRect = pageToImage.createTransformedShape(clip2D);
      // we scale it to the image pixel location
      AffineTransform scale = new AffineTransform();
      // Page rectangle to pixel rectangle. Example: an image of 200 x 100 pixels drawn onto the
      // page rectangle (0,0,400,200) with a clip (0,0,200,200) gives (0,0,0.5,1) in unit space and
      // pixels (0,0,100,100).
      scale.scale(serializableImage.getWidth(), serializableImage.getHeight());
      Shape pixelArea = scale.createTransformedShape(imageRect);
      // get the crop raster
      Rectangle imageSize = new Rectangle(serializableImage.getWidth(), serializableImage.getHeight());
      // The clip may reach past the image, so the pixel rectangle is cut to the image size. An
      // empty result means nothing of the image is left.
      Rectangle intersection = LocationUtils.getNormedBounds(pixelArea.getBounds2D()).getBounds();
      if( !imageSize.contains(intersection) ) {
        // a intersection is required
        intersection = intersection.intersection(imageSize);
      }
      if( intersection.isEmpty() ) {
        // OK, outside of image
        return null;
      }
      // we can crop the image
      SerializableImage cropImage = new SerializableImage(serializableImage.getSubimage(intersection.x, intersection.y,
          intersection.width, intersection.height), null);
      // store in the image cache
      Object key = imageStore.putImage(cropImage);

      // compute the new render transform
      AffineTransform renderTransform = new AffineTransform(element.getRenderTransform());

      // the cropped image is mapped from the unit square onto the clip's part of the original unit square, so a
      // flip or rotation of the original render transform is kept
      Rectangle2D unitClip = imageRect.getBounds2D();
      renderTransform.translate(unitClip.getX(), unitClip.getY());
      renderTransform.scale(unitClip.getWidth(), unitClip.getHeight());

      // create a new image element
      return new ImageElement(cropImage, key, renderTransform, element.getRenderClip(), element.getPageIndex(),
          element.isType3Glyph(), element.getElementID());
    } catch( NoninvertibleTransformException e ) {
      // we cannot solve it, rethrow as unrecoverable exception
      throw new IllegalStateException(e);
    }
  }

  /**
   * Clip or remove the given shape.
   *
   * @param clip A area to clip
   * @param shape The shape to clip
   * @param targetList The target list to add remaining parts
   */
  private static void clipShape( Area clip, ShapeElement shape, List<DrawableElement> targetList ) {
    // check the bounds, sometimes there are bounds outside a region, but a rectangle shape at exactly this location
    if( clip.isRectangular() && clip.getBounds2D().contains(shape.getBounds()) ) {
      //keep the shape
      targetList.add(shape);
      return;
    }
    Area firstOnlyClip = new Area(shape.getShape());
    // A shape with no area is dropped only when it has no stroke. A stroked line with no area goes
    // on to be clipped.
    if( shape.getStroke() == null && firstOnlyClip.isEmpty() ) {
      // skip empty shapes
      return;
    }
    firstOnlyClip.subtract(clip);
    if( firstOnlyClip.isEmpty() ) {
      // keep the shape
      targetList.add(shape);
      return;
    }
    // clip the first element
    Area area = new Area(shape.getShape());
    area.intersect(clip);
    if( area.isEmpty() ) {
      // we remove the element, it has no overlap
      return;
    }
    // Only a single region without a stroke can simply take the intersection as its new shape. A
    // stroked shape would draw the clip border as an outline, so it goes through the segment
    // filter below.
    if( area.isSingular() && (shape.getStrokePaint() == null || shape.getStroke() == null) ) {
      // we keep the shape
      if( area.isRectangular() ) {
        shape.setShape(area.getBounds2D());
      } else {
        shape.setShape(area);
      }
      targetList.add(shape);
      return;
    }
    // we have to parse the shape and create new shape elements from the clipped area
    Set<Point2D> shapePoints = new HashSet<>(shapePoints(shape.getShape()));
    PathIterator pi = area.getPathIterator(null);
    Path2D path = null;
    float x = 0, y = 0;
    // Each piece created below takes the next ID after this descendant, so the pieces keep their
    // place next to the original shape.
    ElementID elementId = shape.getElementID().getDescendant();
    boolean oldPointInShape = false;
    boolean lastSegmentAdded = false;
    while( !pi.isDone() ) {
      float[] segments = new float[6];
      int segCode = pi.currentSegment(segments);
      if( segCode != PathIterator.SEG_MOVETO && path == null ) {
        // begin path
        path = new Path2D.Double(pi.getWindingRule());
        path.moveTo(x, y);  // later it will moved to last end point
      }

      Point2D lastPoint;
      switch( segCode ) {
        case PathIterator.SEG_CUBICTO:
          lastPoint = new Point2D.Float(segments[4], segments[5]);
          break;
        case PathIterator.SEG_QUADTO:
          lastPoint = new Point2D.Float(segments[2], segments[3]);
          break;
        case PathIterator.SEG_LINETO:
        case PathIterator.SEG_MOVETO:
          lastPoint = new Point2D.Float(segments[0], segments[1]);
          break;
        default:
          // close path
          if( !lastSegmentAdded ) {
            path.lineTo(x, y);
            path.moveTo(x, y);
          }
          path.closePath();
          ShapeElement shapeElement = new ShapeElement(false, shape.getPageIndex(), new Point2D.Double(), path,
              shape.getStroke(), shape.getStrokePaint(), shape.getFillPaint(), elementId.getNext());
          targetList.add(shapeElement);
          pi.next();
          path = null;
          continue;
      }
      // A segment of the clipped area is kept only when its end point, or the previous end point,
      // equals exactly an end point of the original shape. Edges that lie wholly on the clip
      // border are left out, so the clip edge is not stroked. Each closed run becomes its own
      // ShapeElement.
      boolean newPointInShape = shapePoints.contains(lastPoint);
      if( newPointInShape || oldPointInShape ) {
        // add the next line
        oldPointInShape = newPointInShape;
        lastSegmentAdded = true;
      } else {
        // do not add the segment
        if( path != null ) {
          // postpone the start point
          path.moveTo(lastPoint.getX(), lastPoint.getY());
        } else {
          // remember it for the next begin
          x = segments[0];
          y = segments[1];
        }
        pi.next();
        lastSegmentAdded = false;
        continue;
      }
      // add the segment to the path
      switch( segCode ) {
        case PathIterator.SEG_LINETO:
          path.lineTo(segments[0], segments[1]);
          break;
        case PathIterator.SEG_MOVETO:
          x = segments[0];
          y = segments[1];
          break;
        case PathIterator.SEG_CLOSE:
          throw new IllegalStateException("Inconsistent segment state");
        case PathIterator.SEG_QUADTO:
          path.quadTo(segments[0], segments[1], segments[2], segments[3]);
          break;
        case PathIterator.SEG_CUBICTO:
          path.curveTo(segments[0], segments[1], segments[2], segments[3], segments[4], segments[5]);
          break;
      }
      pi.next();
    }
    if( path != null ) {
      // unclosed path
      path.closePath();
      ShapeElement shapeElement = new ShapeElement(false, shape.getPageIndex(), new Point2D.Double(), path, shape.getStroke(),
          shape.getStrokePaint(), shape.getFillPaint(), elementId.getNext());
      targetList.add(shapeElement);
    }
  }
}
