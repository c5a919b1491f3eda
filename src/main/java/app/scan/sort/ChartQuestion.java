/*
 * Checks the answers that describe one chart question and turns them into position lookups that
 * chart-drawing code queries by chart id, column id or answer position. splitAnswers is the entry
 * point. It merges the partitioned answers, then checks ids, references and type combinations in
 * one pass followed by cross-checks. It reports the first problem through errorHandler and, only
 * when all checks pass, fills chartIndex, columnIndex, the per-chart and per-column Hashtables and
 * the value range. Many other methods read those fields or the inherited answerTable, so they give
 * meaningful results only after a successful split. formatValue and formatDuration turn numbers
 * into short labels with metric-style prefixes or day, hour, minute and second units, and the
 * methods at the end are thin aliases over the same lookups.
 */
package app.scan.sort;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.error.CodedException;
import app.layout.style.Orientation;
import app.model.element.TableElement;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import app.wire.survey.ClientAnswer;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds the results of the last successful splitAnswers; the accessors index answerTable.answers
 * with the positions stored in these fields.
 */
public class ChartQuestion extends AnswerList implements TableElement {

	/**
	 * Indexed by the exponent that formatValue computes: upperPrefixes for exponents 0 and above,
	 * lowerPrefixes for the negated exponent below 0; slot 0 is empty so unscaled values get no
	 * prefix.
	 */
	public static final String [] upperPrefixes = {"", "k", "M", "G", "T", "P", "E", "Z", "Y"};
	public static final String [] lowerPrefixes = {"", "m", "\u00B5", "n", "p", "f", "a", "z", "y"};
	
	/**
	 * Set to the first validation message found by splitAnswers, or null when all checks passed.
	 */
	public String errorMessage = null;
	
	/**
	 * Column id to an ArrayList of the positions of that column's value answers, in sorted value
	 * order; replaced on each successful split.
	 */
	public Hashtable answerIndexesByColumn = new Hashtable();
	/**
	 * Column id to a Hashtable from each value answer's text to its value; a repeated text keeps
	 * the last value seen.
	 */
	public Hashtable labelsByColumn = new Hashtable();
	/**
	 * Chart id to a LinkedHashSet of series names (value texts after valueMap substitution),
	 * deduplicated and kept in first-seen order; getLabels reads it.
	 */
	public Hashtable seriesNamesByAxis = new Hashtable();
	/**
	 * Chart id to the positions of its data columns, holding only columns that have at least one
	 * value answer.
	 */
	public Hashtable chartColumns;
	/**
	 * Chart id to the positions of its limit line answers.
	 */
	public Hashtable limitLineIndices;
	/**
	 * Axis id to position for axis answers of type 0x5f, which serve as x axes.
	 */
	public Hashtable axisIndexByType95;
	/**
	 * Axis id to position for axis answers of type 0x5e, which serve as y axes.
	 */
	public Hashtable axisIndexByType94;
	/**
	 * Column id to the position of the axis answer that the column's xAxisId or yAxisId names.
	 */
	public Hashtable xAxisIndexByColumn;
	public Hashtable yAxisIndexByColumn;

	/**
	 * Answer arrays split out of ansarr[1] by kind; dataColumns and valueAnswers are sorted before
	 * copying, the others keep array order.
	 */
	public Answer [] chartAnswers;
	public Answer [] dataColumns;
	public Answer [] valueAnswers;
	public Answer [] axisAnswers;
	public Answer [] limitLineAnswers;
	
	/**
	 * 127-slot tables indexed by chart id or column id that hold an answer position, with -1 where
	 * no such id was defined.
	 */
	public int [] chartIndex;
	public int [] columnIndex;
	
	/**
	 * Per chart id, the list of its column answer types in array order and the set of distinct y
	 * axis ids its columns use; both are rebuilt at the start of each split, even one that fails.
	 */
	public Hashtable chartTypes;
	public Hashtable chartYAxes;
	
	/**
	 * Range of the numeric value answers from the last successful split; getMinimum and getMaximum
	 * fall back to it.
	 */
	public double minValue = Double.MAX_VALUE;
	public double maxValue = Double.MIN_VALUE;
	
	//_____________________________________________________________________
	public ChartQuestion(int iqn, boolean cai, SessionContext cc, RequestConfig mp, 
		CycleState es, Question qst, DataAccessManager dam, 
		ControllerStateSynevelQuestion qse) {
		super(iqn, cai, cc, mp, es, qst, dam, qse);
	}
	//---------------------------------------------------------------------
	@Override
	public ArrayList getLabels(byte chartId){
		// Expects splitAnswers to have recorded series names for chartId; each raw name is mapped
		// through getDisplayValue and the LinkedHashSet order is kept.
		LinkedHashSet seriesNames = (LinkedHashSet)this.seriesNamesByAxis.get(new Byte(chartId));
		ArrayList seriesNames2 = new ArrayList();
		Iterator it = seriesNames.iterator();
		String name = null;
		while (it.hasNext()){
			name = (String)it.next();
			name = this.getDisplayValue(chartId, name);
			seriesNames2.add(name);
		}
		return seriesNames2;
	}
	//---------------------------------------------------------------------
	@Override
	public AnswerKey buildAnswer(app.dns.reply.Answer phraseAnswer) {
		return this.convertToReply(phraseAnswer);
	}
	//---------------------------------------------------------------------
	@Override
	public void setAnswers(app.dns.reply.Answer [] phraseAnswers) {
		this.addAnswers(phraseAnswers);
	}
	//_____________________________________________________________________
	@Override
	public Answer[][] splitAnswers(Enumeration ansEnum){
		//find number of chartId values defined in the
		//chart, number of dataColumnId, axisId, etc.
		//Fill up chartIndex and columnIndex (which point ChartIds and DataColumnIds to indices on the phrase answers array.)
		//also check for integrity
		this.errorMessage = null;
		String msg = null;
		//first join the scatter columns (type 0x5d), which the partition puts last, to the others
		Answer [][] ansarr = this.partitionAnswers(ansEnum, null);
		// Appends ansarr[2] to ansarr[1] so that validation, the lookups and the returned array
		// all see one combined list, then empties ansarr[2].
		ArrayList realAnswers = new ArrayList();
		for (int i=0;i<ansarr[1].length;i++){
			realAnswers.add(ansarr[1][i]);
		}
		for (int i=0;i<ansarr[2].length;i++) realAnswers.add(ansarr[2][i]);
		ansarr[1] = (Answer[])realAnswers.toArray(new Answer[realAnswers.size()]);
		ansarr[2] = new Answer[0];
		
		Answer[] realAns = ansarr[1];
		
		Byte yAxisId = null;
		Byte xAxisId = null;
		Byte axisId = null;
		Byte chartId = null;
		Byte dataColumnId = null;
		
		// Id sets for the pass below: ids that chart, column and axis answers define, and ids that
		// other answers refer to, compared by set difference after the loop.
		HashSet yAxisIds = new HashSet();
		HashSet xAxisIds = new HashSet();
		HashSet axisIds95 = new HashSet();
		HashSet axisIds94 = new HashSet();
		HashSet dataColumnIds = new HashSet();
		HashSet realChartKeys = new HashSet();
		HashSet dataColumnIndices = new HashSet();
		HashSet dataColumnChartKeys = new HashSet();
		HashSet chartKeysWithLimitLines = new HashSet();
		
		chartTypes = new Hashtable();
		chartYAxes = new Hashtable();
		
		byte type;
		// The checks stop at the first problem: msg collects it, a break only leaves the switch,
		// and the loop condition msg==null ends the scan.
		for (int i=0; i<realAns.length && msg==null; i++){
			type = realAns[i].type;
			switch (type){
				case 0x5e:	//axis
					//axisId must be unique among both axis types
					axisId = realAns[i].axisId;
					// Both axis cases reject an id already present in either axis set, so an id
					// names at most one axis of either type; a null or negative id is rejected
					// too.
					if (!this.isValidUniqueId(axisId, axisIds94) || axisIds95.contains(axisId)){
						msg = "AxisId must be set, positive and unique for answer "+ realAns[i].name;
						break;
					}
					axisIds94.add(axisId);
					break;
				case 0x5f:	//axis
					//axisId must be unique among both axis types
					axisId = realAns[i].axisId;
					if (!this.isValidUniqueId(axisId, axisIds94) || axisIds95.contains(axisId)){
						msg = "AxisId must be set, positive and unique for answer "+ realAns[i].name;
						break;
					}
					axisIds95.add(axisId);
					break;
				case 0x56:	//chart
				case 0x57:
					chartId = realAns[i].chartId;
					//chartId must be set, not negative and unique
					if (!this.isValidUniqueId(chartId, realChartKeys)){
						msg = "ChartId must be set, not negative and unique for answer "+ realAns[i].name;
						break;
					}
					realChartKeys.add(chartId);
					// Scans the whole answer array, not just this chart, so one 0x58 or 0x59
					// column anywhere lifts the requirement for x and y axis ids on the chart
					// answer.
					boolean hasPieDonut = this.hasPieOrDonut(realAns);
					//xAxisId and yAxisId must be set and not negative
					if (!hasPieDonut && !this.isValidUniqueId(realAns[i].yAxisId, null)){
						msg = "yAxisId must be set and not negative for answer "+ realAns[i].name;
						break;
					}
					if (!hasPieDonut && !this.isValidUniqueId(realAns[i].xAxisId, null)){
						msg = "xAxisId must be set and not negative for answer "+ realAns[i].name;
						break;
					}
					if (!hasPieDonut){
						yAxisIds.add(realAns[i].yAxisId);
						xAxisIds.add(realAns[i].xAxisId);
					}
					break;
				case 0x58:
				case 0x59:
				case 0x5a:
				case 0x5b:
				case 0x5c:
				case 0x5d:
					//dataColumn
					//must be set, not negative and unique
					dataColumnId = realAns[i].dataColumnId;
					// Column ids must be unique over all six column types; the chart id a column
					// names need only be set and non-negative here, and whether it exists is
					// checked after the loop.
					if (!this.isValidUniqueId(dataColumnId, dataColumnIds)){
						msg = "DataColumnId must be defined, not negative and unique for answer "+ realAns[i].name;
						break;
					}
					chartId = realAns[i].chartId;
					
					if (!this.isValidUniqueId(realAns[i].chartId, null)){
						msg = "ChartId must be set and not negative for answer "+ realAns[i].name;
						break;
					}
					
					//pie and donut columns don't need a yAxis
					if (type != 0x58 && type != 0x59 && realAns[i].yAxisId!=null && realAns[i].yAxisId.intValue()<0){
						msg = "YAxisId must not be negative for answer "+ realAns[i].name;
						break;
					}
					
					// Records the referenced chart and y axis for the set-difference checks after
					// the loop.
					dataColumnIds.add(dataColumnId);
					dataColumnChartKeys.add(chartId);
					if (realAns[i].yAxisId!=null && type != 0x58 && type != 0x59)
						yAxisIds.add(realAns[i].yAxisId);
						
					// chartTypes gets one entry per column, so its list size counts the chart's
					// columns; chartYAxes collects distinct y axis ids, including any set on 0x58
					// or 0x59 columns.
					if (!this.chartTypes.containsKey(realAns[i].chartId))
						this.chartTypes.put(realAns[i].chartId, new ArrayList());
					((ArrayList)this.chartTypes.get(realAns[i].chartId)).add(new Byte(realAns[i].type));
					
					if (!this.chartYAxes.containsKey(realAns[i].chartId))
						this.chartYAxes.put(realAns[i].chartId, new HashSet());
					if (realAns[i].yAxisId != null)
						((HashSet)this.chartYAxes.get(realAns[i].chartId)).add(realAns[i].yAxisId);
					
					break;
				case 0x60:	//value
					// A value answer needs a column id, and both its predefined value and its text
					// must parse as doubles; a null string also throws in Double.parseDouble and
					// gets the same message.
					if (!this.isValidUniqueId(realAns[i].dataColumnId, null)){
						msg = "DataColumnId must be defined and not negative for answer "+ realAns[i].name;
						break;
					}
					//check that value is numeric and that text is numeric
					String valueStr = realAns[i].getValue();
					try{
						Double.parseDouble(valueStr);
					} catch (Exception e){
						msg = "PredefinedValue must be numeric for answer "+ realAns[i].name;
						break;
					}
					valueStr = realAns[i].text;
					try{
						Double.parseDouble(valueStr);
					} catch (Exception e){
						msg = "Text must be numeric for answer "+ realAns[i].name;
						break;
					}
					// The referenced column id is matched against the defined columns after the
					// loop.
					dataColumnIndices.add(realAns[i].dataColumnId);
					break;
				case 0x61:	//Limit Line
					//check that value is numeric
					valueStr = realAns[i].getValue();
					// Only the limit line value must be numeric; its chart id is checked after the
					// loop through dataColumnChartKeys, where a null chart id stays and is
					// reported as undefined.
					try{
						Double.parseDouble(valueStr);
					} catch (Exception e){
						msg = "LimitLine value must be numeric for answer "+ realAns[i].name;
						break;
					}
					chartKeysWithLimitLines.add(realAns[i].chartId);
					dataColumnChartKeys.add(realAns[i].chartId);
					break;
				default:
					break;
			}
		}
		if (msg == null){
			//check that all used ids are defined,
			//that there are only one or two yAxisIds for each chartId
			//and that limit lines are only used where allowed.
			if (realChartKeys.size() > 1) msg = "There are more than one charts defined in this question. Only one chart per question is possible";
			else {
				// The set differences leave only ids that are used but never defined; e.g. columns
				// naming charts {1, 2} with chart answers defining {1} leave {2}, which is
				// reported. x axis ids are matched against 0x5f axes, y axis ids against 0x5e
				// axes.
				dataColumnChartKeys.removeAll(realChartKeys);
				dataColumnIndices.removeAll(dataColumnIds);
				xAxisIds.removeAll(axisIds95);
				yAxisIds.removeAll(axisIds94);
				if (!dataColumnChartKeys.isEmpty())
					msg = "The following chart ids are getting used, but haven't been defined "+ dataColumnChartKeys.toString();
				else if (!dataColumnIndices.isEmpty())
					msg = "The following data columns ids are getting used, but haven't been defined "+ dataColumnIndices.toString();
				else if (!xAxisIds.isEmpty())
					msg = "The following x-axes ids are getting used, but haven't been defined "+ xAxisIds.toString();
				else if (!yAxisIds.isEmpty())
					msg = "The following y-axes ids are getting used, but haven't been defined "+ yAxisIds.toString();
				else{
					// Rejects a chart whose columns use more than two distinct y axes.
					Iterator chartsIterator = this.chartYAxes.entrySet().iterator();
					Map.Entry mapEntry;
					boolean breaking = false;
					while (chartsIterator.hasNext() && !breaking){
						mapEntry = (Map.Entry)chartsIterator.next();
						if (((HashSet)mapEntry.getValue()).size() > 2){
							breaking = true;
							msg = "Chart with chartId="+mapEntry.getKey() + " makes use of more than two y-axes. Charts can contain only one or two y-axes.";
						}
					}
					if (!breaking){
						Enumeration enu = this.chartTypes.elements();
						boolean breaking2 = false;
						ArrayList types;
						while (enu.hasMoreElements() && !breaking2){
							types = (ArrayList)enu.nextElement();
							// A 0x58 or 0x59 column may not share its chart with 0x5a to 0x5d
							// columns, nor with any second column; e.g. types [0x58, 0x58] have
							// size 2 and fail the second test.
							if (types.contains(new Byte((byte)0x58)) || types.contains(new Byte((byte)0x59))){
								if (types.contains(new Byte((byte)0x5c)) || types.contains(new Byte((byte)0x5a)) || types.contains(new Byte((byte)0x5d)) || types.contains(new Byte((byte)0x5b))){
									breaking2 = true;
									msg = "Mixed charts cannot contain data columns of type 88 (PIE) nor 88 (DONUT)";
								}else if (types.size() > 1){
									breaking2 = true;
									msg = "Pie charts and Donut charts can only contain one data column";
								}
							}
							// Scatter (0x5d) may not share a chart with 0x58, 0x5a, 0x5b or 0x5c
							// columns; 0x5d together with 0x59 is already caught by the check
							// above.
							if (!breaking2 && types.contains(new Byte((byte)0x5d)) && (types.contains(new Byte((byte)0x5c)) || types.contains(new Byte((byte)0x5a)) || types.contains(new Byte((byte)0x58)) || types.contains(new Byte((byte)0x5b)))){
								breaking2 = true;
								msg = "Mixed charts cannot contain data columns of type 93 (SCATTER)";
							}
						}
						if (!breaking2){
							// For each limit line's chart id the types of all charts are scanned,
							// not only that chart's, so any 0x58 or 0x59 column in the question
							// rejects limit lines; with one chart allowed the two scopes match.
							Iterator it = chartKeysWithLimitLines.iterator();
							while (it.hasNext() && msg==null){
								Byte chartKey = (Byte)it.next();
								if (chartKey == null) continue;
								enu = this.chartTypes.elements();
								while (enu.hasMoreElements() && msg==null){
									ArrayList chartTypesForChart = (ArrayList)enu.nextElement();
									for (int k=0; k<chartTypesForChart.size() && msg==null; k++){
										byte chartType = ((Byte)chartTypesForChart.get(k)).byteValue();
										if (chartType == 88 || chartType == 89)
											msg = "LimitLines cannot be defined for Pie and/or Donut charts";
									}
								}
								if (msg == null && this.chartYAxes.size() > 2)
									msg = "LimitLines cannot be defined for charts that define more than one y-Axis.";
							}
						}
					}
				}
			}
		}
		// On failure the message goes to errorHandler inside a CodedException carrying the
		// question number, and the array is returned without rebuilding the lookups, so fields
		// other than chartTypes and chartYAxes keep the values of the previous successful split.
		this.errorMessage = msg;
		if (!StringUtils2.isBlank(msg)) {
			CodedException ce = new CodedException((short)275, this.errorMessage, null, (byte)2, new Integer(this.getQuestionNumber()));
			this.errorHandler.report(ce);
			return ansarr;
		}

		//if everything is ok...

		//create the projection arrays and fill them up
		Hashtable answerIndices = new Hashtable(); //points actual Answer objects to indexes where they've been stored on the Answer[]
		Hashtable dataColumnsHt = new Hashtable(); //As above, but for colum (value) answers, and only one answer per column!
		
		Answer [] anss = ansarr[1];
		Vector chartAnswersVec = new Vector();
		Vector dataColumnsVec = new Vector();
		Vector valueAnswersVec = new Vector();
		Vector axisAnswersVec = new Vector();
		Vector limitLineAnswersVec = new Vector();
		boolean isChartAns = false;
		boolean isDataColumn = false;
		boolean isAxisAns = false;
		boolean isLimitLine = false;
		Answer ansToFeed;
		
		// Records each answer's position, then sorts it into one kind; the kinds are disjoint by
		// type, and answers of any other type land in no array.
		for (int i=0; i<anss.length; i++){
			//get, feed hashtables, find types (as above)
			ansToFeed = anss[i];
			
			// Positions refer to ansarr[1] after the join, the same array later passed to
			// buildAnswerKeys.
			answerIndices.put(ansToFeed, new Integer(i));
			
			isChartAns = this.isChartAnswer(ansToFeed);
			isDataColumn = this.isDataColumn(ansToFeed);
			isAxisAns = (ansToFeed!=null && (ansToFeed.type == 0x5f || ansToFeed.type == 0x5e));
			isLimitLine = (ansToFeed!=null && ansToFeed.type == 0x61);
			
			if (isChartAns) {
				chartAnswersVec.add(ansToFeed);
			} else if (isDataColumn) {
				dataColumnsVec.add(ansToFeed);
			} else if (ansToFeed!=null && ansToFeed.type == 0x60) {
				valueAnswersVec.add(ansToFeed);
			} else if (isAxisAns){
				axisAnswersVec.add(ansToFeed);
			} else if (isLimitLine){
				limitLineAnswersVec.add(ansToFeed);
			}
		}

		this.chartAnswers = Answer.toArray(chartAnswersVec);
		ByteUtils.sortRange(dataColumnsVec, 0, dataColumnsVec.size()-1);
		this.dataColumns = Answer.toArray(dataColumnsVec);
		for (int i=0; i<this.dataColumns.length; i++){
			ansToFeed = this.dataColumns[i];
			Byte dataColumnKey = ansToFeed.dataColumnId;
			if (dataColumnKey!=null) dataColumnsHt.put(dataColumnKey, ansToFeed);
		}
		// Columns and values are sorted before their arrays are built; the value order decides the
		// order of positions in answerIndexesByColumn and of series names in seriesNamesByAxis.
		ResultComparator comp = new ResultComparator(this);
		ByteUtils.sortRange(valueAnswersVec, 0, valueAnswersVec.size()-1, comp);
		this.valueAnswers = Answer.toArray(valueAnswersVec);
		this.axisAnswers = Answer.toArray(axisAnswersVec);
		this.limitLineAnswers = Answer.toArray(limitLineAnswersVec);
		//________________________________
		//Fill up other "indices" for convenience
		this.chartIndex = new int[Byte.MAX_VALUE];
		// Slots stay -1 for unused ids; validation allows one chart answer, so at most one slot
		// holds a position.
		for (int i=0; i<Byte.MAX_VALUE; i++)
			this.chartIndex[i] = -1;
		for (int i=0; i<this.chartAnswers.length; i++){
			ansToFeed = this.chartAnswers[i];
			
			Byte chartKey = ansToFeed.chartId;
			if (chartKey != null){
				Integer indexObj = this.findIndex(answerIndices, ansToFeed);
				if (indexObj != null)
					this.chartIndex[chartKey.byteValue()] = indexObj.intValue();
			}
		}
		//________________________________
		this.minValue = Double.MAX_VALUE;
		// Only value answers whose floatValue is non-null count; if none do, minValue stays
		// Double.MAX_VALUE and maxValue Double.MIN_VALUE.
		this.maxValue = Double.MIN_VALUE;
		this.answerIndexesByColumn = new Hashtable();
		// Walks the values in sorted order, filling per-column positions, per-column text-to-value
		// labels and per-chart series names.
		for (int i=0; i<this.valueAnswers.length; i++){
			ansToFeed = this.valueAnswers[i];
			Float valObj = ansToFeed.floatValue();
			if (valObj != null){
				maxValue = valObj.doubleValue() > maxValue ? valObj.doubleValue() : maxValue;
				minValue = valObj.doubleValue() < minValue ? valObj.doubleValue() : minValue;
			}
		
			Byte dataColKey = ansToFeed.dataColumnId;
			
			if (dataColKey != null){
				// Validation made sure that each value's column id was defined, so the
				// dataColumnsHt lookup below finds its column answer, and the series is filed
				// under that column's chart id.
				Integer indexObj = this.findIndex(answerIndices, ansToFeed);
				if (!answerIndexesByColumn.containsKey(dataColKey))
					answerIndexesByColumn.put(dataColKey, new ArrayList());
				((ArrayList)answerIndexesByColumn.get(dataColKey)).add(indexObj);
				if (!this.labelsByColumn.containsKey(dataColKey))
					this.labelsByColumn.put(dataColKey, new Hashtable());
				((Hashtable)labelsByColumn.get(dataColKey)).put(ansToFeed.text, ansToFeed.getValue());
				Byte chartKey = ((Answer)dataColumnsHt.get(dataColKey)).chartId;
				if (chartKey != null){
					if (!this.seriesNamesByAxis.containsKey(chartKey))
						this.seriesNamesByAxis.put(chartKey, new LinkedHashSet());
					((LinkedHashSet)this.seriesNamesByAxis.get(chartKey)).add(StringUtils2.substituteValues(this.valueMap, ansToFeed.text));
				}
			}
		}
		//________________________________
		this.columnIndex = new int[Byte.MAX_VALUE];
		for (int i=0; i<Byte.MAX_VALUE; i++)
			this.columnIndex[i] = -1;
		this.chartColumns = new Hashtable();
		for (int i=0; i<this.dataColumns.length; i++){
			ansToFeed = this.dataColumns[i];
			
			Byte chartKey = ansToFeed.chartId;
			Byte dataColKey = ansToFeed.dataColumnId;
			
			// A column with no value answers gets no entry in chartColumns and keeps -1 in
			// columnIndex, so getReturnCodes leaves it out.
			if (chartKey != null && dataColKey != null && this.labelsByColumn.containsKey(dataColKey)){
				if (!this.chartColumns.containsKey(chartKey)) 
					this.chartColumns.put(chartKey, new ArrayList());
				Integer indexObj = this.findIndex(answerIndices, ansToFeed);
				((ArrayList)this.chartColumns.get(chartKey)).add(indexObj);
				columnIndex[dataColKey.byteValue()] = indexObj.intValue();
			}
		}
		//________________________________
		this.axisIndexByType95 = new Hashtable();
		this.axisIndexByType94 = new Hashtable();
		// Splits the axis answers by type into the 0x5f and 0x5e tables keyed by axis id.
		for (int i=0; i<this.axisAnswers.length; i++){
			ansToFeed = this.axisAnswers[i];
			Byte axisKey = ansToFeed.axisId;
			if (axisKey != null){
				Integer indexObj = this.findIndex(answerIndices, ansToFeed);
				if (ansToFeed.type == 0x5f)
					this.axisIndexByType95.put(axisKey, indexObj);
				if (ansToFeed.type == 0x5e)
					this.axisIndexByType94.put(axisKey, indexObj);
			}
		}
		//________________________________
		this.xAxisIndexByColumn = new Hashtable();
		this.yAxisIndexByColumn = new Hashtable();
		// Resolves each column's axis ids to axis answer positions through the tables just built,
		// so this loop must come after the axis loop.
		for (int i=0; i<this.dataColumns.length; i++){
			ansToFeed = this.dataColumns[i];
			
			Byte dataColKey = ansToFeed.dataColumnId;
			
			if (dataColKey != null){
				xAxisId = ansToFeed.xAxisId;
				yAxisId = ansToFeed.yAxisId;
				if (xAxisId != null)
					this.xAxisIndexByColumn.put(dataColKey, this.axisIndexByType95.get(xAxisId));
				if (yAxisId != null)
					this.yAxisIndexByColumn.put(dataColKey, this.axisIndexByType94.get(yAxisId));
			}
		}
		//________________________________
		this.limitLineIndices = new Hashtable();
		for (int i=0; i<this.limitLineAnswers.length; i++){
			ansToFeed = this.limitLineAnswers[i];
			
			Byte chartKey = ansToFeed.chartId;
			
			if (chartKey!=null){
				if (!this.limitLineIndices.containsKey(chartKey)) this.limitLineIndices.put(chartKey, new ArrayList());
				Integer indexObj = this.findIndex(answerIndices, ansToFeed);
				((ArrayList)this.limitLineIndices.get(chartKey)).add(indexObj);
			}
		}
		
		//________________________________
		answerIndices.clear();
		// Only the temporary tables are cleared; the positions copied into the fields remain.
		dataColumnsHt.clear();
		
		this.indexAnswers(ansarr[1]);
		return ansarr;
	}
	//_____________________________________________________________________
	@Override
	public byte getDataType(int aind){
		// Returns 3 for an index out of range, for any 0x5f answer and for an answer without
		// layoutType; otherwise the answer's layoutType. formatValue treats 1 as a duration and 2
		// as base 1024.
		Answer ans = aind<0||aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		Byte layoutType = null;
		if (ans != null){
			if (ans.type == (byte)0x5f) return 3;
			layoutType = ans.layoutType;
		}
		return layoutType != null?layoutType.byteValue(): 3;
	}
	//_____________________________________________________________________
	@Override
	public float getLimitValue(int aind){
		try{
			return Float.parseFloat(this.getAnswerValueText(aind));
		} catch (NumberFormatException exc){
			// A value that is not numeric reads as 0.
			return 0;
		}
	}
	//---------------------------------------------------------------------
	@Override
	public int [] getGroupRows(byte columnId){
		// Positions of one column's value answers in sorted value order; an unknown column id
		// gives an empty array.
		ArrayList indicesArray = (ArrayList)this.answerIndexesByColumn.get(new Byte(columnId));
		return indicesArray == null? new int[0]: ByteUtils.toIntArray(((Integer[])indicesArray.toArray(new Integer[indicesArray.size()])));
	}
	//---------------------------------------------------------------------
	@Override
	public int [] getReturnCodes(byte columnId){
		// Despite the parameter name, the key is a chart id, since chartColumns maps chart ids to
		// column positions.
		ArrayList indicesArray = (ArrayList)this.chartColumns.get(new Byte(columnId));
		return indicesArray == null? new int[0]: ByteUtils.toIntArray(((Integer[])indicesArray.toArray(new Integer[indicesArray.size()])));
	}
	//---------------------------------------------------------------------
	@Override
	public int [] getLimitIndices(byte chartId){
		// Limit line positions for a chart, empty when it has none.
		ArrayList indicesArray = (ArrayList)this.limitLineIndices.get(new Byte(chartId));
		return indicesArray == null? new int[0]: ByteUtils.toIntArray(((Integer[])indicesArray.toArray(new Integer[indicesArray.size()])));
	}
	//---------------------------------------------------------------------
	@Override
	public void removeAnswerInternal(short pos, String ref) throws Exception{
		this.removeAnswer2(pos, ref);
	}
	//---------------------------------------------------------------------
	@Override
	public int getXAxisIndex(byte chartKey){
		// Finds the chart answer through chartIndex, takes its xAxisId and maps it through
		// axisIndexByType95, returning -1 when the chart answer has no x axis or no axis answer
		// has that id. chartIndex holds only chart answers, so the else branch is the one taken.
		byte indexXAxis = -1;
		Answer ans;
		ans = this.chartIndex[chartKey]>=this.answerTable.answers.length?null:this.answerTable.answers[this.chartIndex[chartKey]];
		if (ans != null) {
			if (this.isDataColumn(ans)) {
				if (ans.chartId!=null) {
					int firstIndex = this.chartIndex[ans.chartId.byteValue()];
					Answer firstAns = this.answerTable.getAnswerAt(firstIndex);
					indexXAxis = firstAns!=null&&firstAns.xAxisId!=null?firstAns.xAxisId.byteValue():-1;
				}
			}
			else indexXAxis = ans.xAxisId!=null?ans.xAxisId.byteValue():-1;
		}
		Integer indexObj = (Integer)this.axisIndexByType95.get(new Byte(indexXAxis));
		return indexObj!=null?indexObj.intValue():-1;
	}
	//---------------------------------------------------------------------
	@Override
	public int getYAxisIndex(byte columnKey){
		// Uses the column's own yAxisId, and when it has none, the chart answer's yAxisId stands
		// in; e.g. a column without an axis, a chart with yAxisId 2 and axisIndexByType94 {2→5}
		// give 5, and an id not found gives -1.
		byte indexYAxis = -1;
		Answer ans;
		ans = this.columnIndex[columnKey]>=this.answerTable.answers.length?null:this.answerTable.answers[this.columnIndex[columnKey]];
		if (ans != null) {
			indexYAxis = ans.yAxisId!=null?ans.yAxisId.byteValue():-1;
			if (ans.yAxisId == null && this.isDataColumn(ans) && ans.chartId!=null) {
				int firstIndex = this.chartIndex[ans.chartId.byteValue()];
				Answer firstAns = this.answerTable.getAnswerAt(firstIndex);
				indexYAxis = firstAns!=null&&firstAns.yAxisId!=null?firstAns.yAxisId.byteValue():-1;
			}
		}
		Integer indexObj = (Integer)this.axisIndexByType94.get(new Byte(indexYAxis));
		return indexObj!=null?indexObj.intValue():-1;
	}
	//---------------------------------------------------------------------
	@Override
	public Orientation getTitleStyle(int chartAnsInd){
		// chartAnsInd is used as a chart id into chartIndex, not as an answer position.
		return this.getOrientation(this.chartIndex[chartAnsInd]);
	}
	//---------------------------------------------------------------------
	@Override
	public byte getHeightLevel(){
		// Falls back to 5 when there is no chart answer or it has no defaultYAxisType;
		// getWidthLevel does the same with defaultXAxisType.
		Answer chart = this.findChartAnswer();
		if (chart!=null && chart.defaultYAxisType != null)
			return chart.defaultYAxisType.byteValue();
		else
			return 5;
	}
	
	@Override
	public byte getWidthLevel(){
		Answer chart = this.findChartAnswer();
		if (chart!=null && chart.defaultXAxisType != null)
			return chart.defaultXAxisType.byteValue();
		else
			return 5;
	}
	//---------------------------------------------------------------------
	@Override
	public AnswerKey [] getAnswerHandles(){
		return this.getAnswerArray();
	}
	//---------------------------------------------------------------------
	public float getValueOrDefault(int answerIndex) {
		Answer ans = answerIndex>=this.answerTable.answers.length?null:this.answerTable.answers[answerIndex];
		// -1 marks an answer that is missing or has no default value.
		float toReturn = -1;
		if (ans!=null && ans.defaultValue != null)
			toReturn = ans.defaultValue.floatValue();
		return toReturn;
	}
	
	//_____________________________________________________________________
	@Override
	public boolean isFullRow(byte chartId)
	{
		// True when the chart's columns do not all share one answer type; e.g. types 0x5a and 0x5c
		// give true, while zero or one column gives false.
		int indices[] = getReturnCodes(chartId);
		byte type = -1;

		for (int i = 0; i < indices.length; i++)
			if (type == -1)
				type = getAnswerType(indices[i]);
			else if (type != getAnswerType(indices[i]))
				return true;

		return false;
	}
	//________________________________________________________________________
	@Override
	public boolean isLegendEnabled(byte chartId)
	{
		// True as soon as one column of the chart has non-blank value text.
		int indices[] = getReturnCodes(chartId);

		for (int i = 0; i < indices.length; i++)
			if (!StringUtils2.isBlank(getAnswerValueText(indices[i])))
				return true;

		return false;
	}
	//--------------------------------------------------------------------------------
	@Override
	public boolean isSyncEnabled() {
		return true;
	}
	//________________________________________________________________________
	@Override
	public String getValue(int position)
	{
		return StringUtils2.valueOrEmptyCase(this.getAnswerValueText(position), false);
	}
	//________________________________________________________________________
	@Override
	public String getAnswerValueText(int aind){
		// Only data column texts are passed to ByteUtils.truncate with limit 50; other answers
		// pass through unchanged.
		Answer ans = aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		return this.isDataColumn(ans)?
			ByteUtils.truncate(super.getAnswerValueText(aind), 50):
			super.getAnswerValueText(aind);
	}
	//________________________________________________________________________
	@Override
	public Orientation getOrientation(int index)
	{
		return getAnswerStyleFor(index);
	}
	//________________________________________________________________________
	@Override
	public int getSeriesIndex(int aindex)
	{
		// A value id of -1 maps to 0, so answers without an id fall into the first series;
		// getSeriesPosition applies the same rule.
		int index = this.getAnswerValueId(aindex);
		return index == -1 ? 0 : index;
	}
	//________________________________________________________________________
	@Override
	public int getSeriesPosition(int aindex)
	{
		int index = this.getAnswerValueId(aindex);
		return index == -1 ? 0 : index;
	}
	//---------------------------------------------------------------------
	@Override
	public byte getChartGroup(int aind){
		// -1 stands for no answer at that position or no chart id; getGroupRow does the same with
		// the column id.
		Answer ans = aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		return ans!=null&&ans.chartId!=null?ans.chartId.byteValue():(byte)-1;
	}
	//---------------------------------------------------------------------
	@Override
	public byte getGroupRow(int aind){
		Answer ans = aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		return ans!=null&&ans.dataColumnId!=null?ans.dataColumnId.byteValue():(byte)-1;
	}
	//---------------------------------------------------------------------
	public final Integer findIndex(Hashtable ht, Answer key){
		// Null when the table is null or holds no entry for the answer.
		return (Integer)(ht!=null?ht.get(key):null);
	}
	//_____________________________________________________________________
	@Override
	public String getAnswerCaption(int aind){
		Answer ans = aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		return ans!=null&&ans.type==(byte)0x60?
			ByteUtils.truncate(super.getAnswerCaption(aind), 50):
			super.getAnswerCaption(aind);
	}
	//_____________________________________________________________________
	public final Answer findChartAnswer(){
		//prefer the chart answer of type 0x57 over type 0x56
		Answer ans = this.answerTable.findByType((byte)0x57);
		if (ans==null) ans = this.answerTable.findByType((byte)0x56);
		return ans;
	}
	//_____________________________________________________________________
	public final boolean isChartAnswer(Answer phraseAnswer){
		return phraseAnswer!=null&&(phraseAnswer.type==(byte)0x56||phraseAnswer.type==(byte)0x57);
	}
	//_____________________________________________________________________
	public final boolean isDataColumn(Answer phraseAnswer){
		// Column answers are the six types 0x58 to 0x5d; null and all other types give false.
		if (phraseAnswer!=null) 
			switch (phraseAnswer.type){
				case (byte)0x58:
				case (byte)0x59:
				case (byte)0x5a:
				case (byte)0x5b:
				case (byte)0x5c:
				case (byte)0x5d:
					return true;
				default:
					return false;
			}
		return false;
	}
	//_____________________________________________________________________
	@Override
	public boolean isItemVisible(int aind){
		// Only chart answers (0x56 or 0x57) count as visible items.
		Answer ans = aind>=this.answerTable.answers.length?null:this.answerTable.answers[aind];
		return this.isChartAnswer(ans);
	}
	//________________________________________________________________________
	@Override
	public String getDisplayValue(byte chartKey, String pointId){
		String fixedName = pointId;
		// getXAxisIndex yields either the position of a 0x5f axis or -1, and getDataType returns 3
		// for both, so the lookup below runs on each call that returns normally.
		int axisIndex = this.getXAxisIndex(chartKey);
		int laysp = this.getDataType(axisIndex);
		if (laysp==3){
			// Replaces pointId with the answerText of the client answer whose answerId matches; if
			// none matches, the id is returned as given.
			ClientAnswer [] ans = ByteUtils.getClientAnswers(this.answerAt(axisIndex), (short) axisIndex);
			for (int i=0; i<ans.length;i++)
				if (ans[i].answerId.equals(pointId)) {
					fixedName = ans[i].answerText;
					break;
				}
		}
		return fixedName;
	}
	//________________________________________________________________________
	@Override
	public String formatValue(int answerIndex, double val)
	{
		String suffix = "";
		
		double vAbs = Math.abs(val);
		
		// Type 1 goes to formatDuration; type 2 uses base 1024 with suffix B up to 1024 and iB
		// above, so 512 reads "512 B" and 2048 reads "2 kiB"; other types use base 1000 with no
		// suffix.
		if (getDataType(answerIndex) == 1)
			return formatDuration(val, false);
		
		int base;
		
		if (getDataType(answerIndex) == 2)
		{
			base = 1024;
			
			if (vAbs <= base)
				suffix = "B";
			else
				suffix = "iB";
		}
		else
			base = 1000;
		
		// Zero is handled before the logarithm, whose result would be negative infinity; it prints
		// the double text, e.g. "0.0 B" for type 2.
		if (val == 0)
			return val + " " + suffix;

		// val_log is the power of base at or below |val|, and scale gives 2 decimals for a scaled
		// value under 10, 1 under 100, else 0; e.g. 1234.5 at base 1000 gives val_log 1, ratio
		// 1.2345 and "1.23 k".
		int val_log = (int)Math.floor(Math.log(vAbs)/Math.log((double)base));
		int scale = val/Math.pow(base , val_log) < 10 ? 2 : val/Math.pow(base, val_log) < 100 ? 1 : 0;

		// By operator precedence this is ((vAbs*100) % ceil(vAbs)) * 100, which is 0 for whole
		// numbers, so those drop their decimals; 1234.5 gives 123450 % 1235 = 1185 and keeps scale
		// 2.
		if (vAbs*100%Math.ceil(vAbs)*100 == 0)
			scale = 0;
		
		//4 = BigDecimal.ROUND_HALF_UP
		String rounded = new BigDecimal(val/Math.pow(base, val_log)).setScale(scale, 4).toPlainString();
		
		String prefix = "";
		
		// Negative exponents read lowerPrefixes by magnitude; e.g. 0.005 at base 1000 gives
		// val_log -1, scaled value 5, and "5.00 m".
		if (val_log >= 0)
			prefix = upperPrefixes[val_log];
		else
			prefix = lowerPrefixes[val_log*-1];
		
		return rounded + " " + prefix + "" + suffix;
	}
	//________________________________________________________________________
	public String formatDuration(double duration, boolean remainder)
	{
		// Input is in milliseconds: the largest fitting unit among day (8.64E7), hour, minute and
		// second is chosen and its whole count printed, and when remainder is false one nested
		// call formats the leftover. E.g. 90061000 gives "1d" and leftover 3661000 formatted as
		// "1h", so "1d 1h"; the nested call does not recurse, so minutes and seconds are dropped.
		String symbol = "";
		double durAbs = Math.abs(duration);
		double rem = 0.0;
		boolean tmp = false;
		boolean neg = duration < 0.0;
		
		if (durAbs >= 8.64E7D)
		{
			durAbs = durAbs/8.64E7D;
			rem = Math.abs(duration)%8.64E7D;
			symbol = "d";
			
			// The leftover is shown only when it exceeds one step of the next unit; a duration of
			// exactly one day and one hour prints just "1d".
			if (rem > 3.6E6D)
				tmp = true;
		}
		else if (durAbs >= 3.6E6D)
		{
			durAbs = durAbs/3.6E6D;
			rem = Math.abs(duration)%3.6E6D;
			symbol = "h";
			
			if (rem > 60000.0D)
				tmp = true;
		}
		else if (durAbs >= 60000.0D)
		{
			durAbs = durAbs/60000.0D;
			rem = Math.abs(duration)%60000.0D;
			symbol = "m";
			
			if (rem > 1000.0D)
				tmp = true;
		}
		else if (durAbs >= 1000.0D)
		{
			durAbs = durAbs/1000.0D;
			rem = Math.abs(duration)%1000.0D;
			symbol = "s";
			// Seconds always append their millisecond leftover: 5500 gives "5s 500ms".
			tmp = true;
		}
		else if (durAbs > 0.0D)
		{
			// Below a second the value stays in milliseconds and tmp stays false, so nothing is
			// appended; zero returns an empty string.
			rem = durAbs%8.64E7D;
			symbol = "ms";
		}
		else
			return "";
		
		BigDecimal bigDec;
		
		// The sign goes only on the floored count while the leftover is formatted unsigned, so
		// -5500 gives "-5s 500ms".
		if (neg)
			bigDec = new BigDecimal(Math.floor(durAbs)*(-1D));
		else
			bigDec = new BigDecimal(Math.floor(durAbs));
		
	    //5 = BigDecimal.ROUND_HALF_DOWN
	    String durOut = bigDec.setScale(0, 5).toPlainString() + "";
	    String result = durOut + symbol + (!remainder&&tmp?" " + formatDuration(rem, true):"");
	    
		return result;
	}
	//________________________________________________________________________
	public final boolean hasPieOrDonut(Answer [] answers){
		boolean hasPD = false;
		byte type;
		for (int i=0; i<answers.length;i++){
			type = answers[i].type;
			if (type == (byte)0x58 || type == (byte)0x59){
				hasPD = true;
				break;
			}
		}
		return hasPD;
	}
	//________________________________________________________________________
	@Override
	public Answer getCurrentAnswer(){
		return this.getFirstAnswer();
	}
	//________________________________________________________________________
	public final boolean isValidUniqueId(Byte id, Set hs){
		// Presence and non-negativity are always checked, uniqueness only when a set is given;
		// e.g. 3 with {3} fails, 3 with null passes, and -1 fails either way.
		return id!=null&&id.intValue()>=0&&(hs==null||!hs.contains(id));
	}
	//________________________________________________________________________
	
	@Override
	public void applyAnswer (Answer an, AnswerKey ak) {
		this.updateIfBound(an, ak);
	}	
	@Override
	public void onAnswerChanged(AnswerKey ak) {
		this.updateExistingAnswer(ak);
	}
	
	@Override
	public void onScreenEnter() {}
	@Override
	public void initScreen() {}
	@Override
	public void releaseResources() {
		this.updateAllAnswers(true, true);
	}
	@Override
	public boolean isInitialized() { return false; }
	//_____________________________________________________________________
	@Override
	public boolean isFinished() { return true; }
	@Override
	public boolean isMultiScreen() { return false; }
	@Override
	public boolean hasPendingSync() { return false; }
	@Override
	public boolean hasUniqueAnswers() { return false; }
	
	

	// The chart views' names for the lookups above: a chart answer's id groups its columns, a
	// column's id groups its values, and styles and bounds come from the answer at the index.

	/** The answer at the index; null before the start or past the end. */
	public final Answer answerAt(int index){
		return index<0||index>=this.answerTable.answers.length?null:this.answerTable.answers[index];
	}

	public String formatAxisValue(int index, float value){
		// Axis values follow the same formatValue rules as data values, using the data type of the
		// answer at index.
		return this.formatValue(index, value);
	}

	public Orientation getAxisStyle(int index){
		return this.getOrientation(index);
	}

	public Orientation getColumnStyle(int index){
		return this.getOrientation(index);
	}

	public Orientation getLimitStyle(int index){
		return this.getOrientation(index);
	}

	public Orientation getSubtitleStyle(int index){
		return this.getOrientation(index);
	}

	public Orientation getLegendStyle(byte chartId){
		return this.getOrientation(this.chartIndex[chartId]);
	}

	public int getAxisColor(int index){
		// Axis and limit colours come from the answer's Orientation, while getDataSetColor uses
		// getColor.
		return this.getOrientation(index).color;
	}

	public int getLimitColor(int index){
		return this.getOrientation(index).color;
	}

	public int getDataSetColor(int index){
		return this.getColor(index);
	}

	/** Charts carry no background colour of their own; they stay transparent. */
	public boolean hasBackgroundColor(int index){
		return false;
	}

	public int getBackgroundColor(int index){
		return 0;
	}

	public int getItemColor(int index){
		// Item colour is the fixed background colour, 0.
		return this.getBackgroundColor(index);
	}

	/** A column's chart type is its answer type (0x58 to 0x5d). */
	public byte getChartType(int index){
		return this.getAnswerType(index);
	}

	public int[] getChartTypes(byte chartId){
		// Returns the chart's column positions, the same array as getDataSetIndices.
		return this.getReturnCodes(chartId);
	}

	public byte getLevelIndex(int index){
		// Level index and item type both report the answer's chart id.
		return this.getChartGroup(index);
	}

	/** The chart screen takes an item's chart id under this name. */
	@Override
	public byte getItemType(int index){
		return this.getChartGroup(index);
	}

	public ArrayList getShownLabels(byte chartId){
		return this.getLabels(chartId);
	}

	public int[] getDataSetIndices(byte chartId){
		return this.getReturnCodes(chartId);
	}

	public int[] getContentBreaks(byte chartId){
		// Content breaks are the chart's limit line positions.
		return this.getLimitIndices(chartId);
	}

	public byte getDataSetIndex(int index){
		return this.getGroupRow(index);
	}

	public int[] getEntryIndices(byte columnId){
		return this.getGroupRows(columnId);
	}

	public byte getElementKind(int index){
		return this.getDataType(index);
	}

	public String getDisplayLabel(byte chartId, String pointId){
		return this.getDisplayValue(chartId, pointId);
	}

	/** The label of a column or value: its text with the values substituted. */
	public String getLabel(int index){
		return StringUtils2.substituteValues(this.valueMap, this.getAnswerTextFor(index));
	}

	public String getComment(int index){
		Answer ans = this.answerAt(index);
		return ans!=null?ans.description:null;
	}

	public String getSubtitle(int index){
		return this.getAnswerCaption(index);
	}

	public String getLimitLabel(int index){
		return this.getAnswerCaption(index);
	}

	/** An axis keeps its unit as its value. */
	public String getUnit(int index){
		return this.getAnswerValueText(index);
	}

	public Float getMinValue(int index){
		Answer ans = this.answerAt(index);
		return ans!=null?ans.minBound:null;
	}

	public Float getMaxValue(int index){
		Answer ans = this.answerAt(index);
		return ans!=null?ans.maxBound:null;
	}

	/** The number of labels that the axis shows; 0 leaves it to the chart. */
	public int getLabelCount(int index){
		Answer ans = this.answerAt(index);
		return ans!=null&&ans.maxCount!=null?ans.maxCount.intValue():0;
	}

	public byte getLabelFormat(int index){
		Answer ans = this.answerAt(index);
		// Label format, like the alignment getters below, falls back to 0 when the answer or its
		// field is missing.
		return ans!=null&&ans.labelStyle!=null?ans.labelStyle.byteValue():0;
	}

	/** The side of a y axis: 0 left, 1 right. */
	public byte getAxisSide(int index){
		Answer ans = this.answerAt(index);
		// getAxisSide and getHorizontalAlign read the same alignment field.
		return ans!=null&&ans.alignment!=null?ans.alignment.byteValue():0;
	}

	public byte getHorizontalAlign(int index){
		Answer ans = this.answerAt(index);
		return ans!=null&&ans.alignment!=null?ans.alignment.byteValue():0;
	}

	public byte getVerticalAlign(int index){
		Answer ans = this.answerAt(index);
		return ans!=null&&ans.verticalAlignment!=null?ans.verticalAlignment.byteValue():0;
	}

	/** The chart takes the height that its screen gives it. */
	public boolean usesScreenHeight(){
		return false;
	}

	// The query members of TableElement's other interfaces, over the same lookups.

	public boolean isMarked(int index){
		Answer ans = this.answerAt(index);
		return ans!=null&&ans.flagged;
	}

	/** The lower bound of the answer, else the smallest value of the chart. */
	public float getMinimum(int index){
		Float bound = this.getMinValue(index);
		// When no value answer had a numeric value, minValue is Double.MAX_VALUE, which the float
		// cast turns into positive infinity.
		return bound!=null?bound.floatValue():(float)this.minValue;
	}

	/** The upper bound of the answer, else the largest value of the chart. */
	public float getMaximum(int index){
		Float bound = this.getMaxValue(index);
		// When no value answer had a numeric value, maxValue stays Double.MIN_VALUE, which the
		// float cast turns into 0.0f.
		return bound!=null?bound.floatValue():(float)this.maxValue;
	}

	public byte getGroup(int index){
		return this.getGroupRow(index);
	}

	public String getSymbol(int index){
		Answer ans = this.answerAt(index);
		return ans!=null?ans.code:null;
	}

	public Orientation getPlacement(int index){
		return this.getOrientation(index);
	}

	public String getSourceName(int index){
		// The source name is the label text with values substituted, as given by getLabel.
		return this.getLabel(index);
	}

	public byte getSourceKind(int index){
		return this.getDataType(index);
	}

	public Orientation getLayout(int index){
		return this.getOrientation(index);
	}
}
