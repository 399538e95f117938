/*
 * Builds and lays out a rating question: a question line at the top, an optional row of end
 * labels, and a row or column of round or square clickable marks, each with its own label. Setters
 * only store settings. setAnswers creates one mark, one label and one selection flag per answer,
 * so it must run before init, hitTest or any method that walks those arrays. init first places the
 * question and measures it, then places the end labels, then places the marks one after another
 * from a moving position. hitTest keeps one selected mark and colours it, and validateResult and
 * selectedItemsList report from the same flags.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

/**
 * A composite control: its children are drawn from the positions that init gives them, and its
 * selection lives in selectedItems, which is kept parallel to graphicsControl and answerControl.
 */
public class RatingControl extends BaseControl
{
		// Тип рейтинга
		public enum Type       { CHECKBOX, RADIOBUTTON }
		// Тип фигуры, из которых составлена шкала
		public enum Geometry   { SQUARE, CIRCLE }
		// Умолчание ориентации
		public enum Direction  { HORIZONTAL, VERTICAL }
		// Позиция надписи над блоком ответа или сбоку от него
		public enum LabelPos   { ABOVE, ASIDE }

        // Тип элемента управления
		Type          ratingType = Type.RADIOBUTTON;
		// Тип фигуры, из которых составлена шкала
		Geometry      geometry = Geometry.CIRCLE;

		// Ограничители шкалы
		String        ratingLeft;
		/**
		 * Kept as well as passed to textControl, because init checks these two strings to decide
		 * whether the end-label row takes up height.
		 */
		String        ratingRight;
		Font          ratingFont;          // Шрифт ограничителей шкалы
    	Color         ratingForeColor = Color.BLACK;   // Цвет шрифта ограничителей шкалы
    	Color         ratingBackColor;     // Цвет фона ограничителей шкалы
    	
    	// Ответы на вопрос
    	Font          answersFont;         // Шрифт блоков ответов на вопрос
    	Color         answersColor = Color.BLACK;// Цвета шрифтов блоков с ответами на вопрос
	    TextControl.HorizAlign    horizAlign = TextControl.HorizAlign.LEFT;             // Выравнивание текста в пределах рамки

	    double        leftRightOffsetY = 30;        // Задает вертикальное расстояние для позиции ответа между ограничителями и первым блоком с ответом
	    Direction     direction = Direction.HORIZONTAL; // Задает ориентацию данных по-умолчанию
	    double        answersOffsetX = 20;          // Горизонтальное расстояние между блоками с ответами
	    double        answersOffsetXBefore = 20;    // Расстояние между рамкой и блоками с ответами
	    double        answersOffsetXAfter = 30;     // Расстояние между блоками с ответами и текстом ответов
	    double        answersOffsetY = 50;          // Задает вертикальное расстояние между блоками с ответами
	    double        answersTextOffsetY = 0;       // Сдвиг текста находящегося над блоком

	    // Параметры, задающие внешний вид шкалы из блоков-ответов
	    double        selRadius = 15;               // Радиус блока-ответа, если форма квадрат - половина размера стороны
	    Color         selBackColor = Color.BLUE;
	    int           selLineWidth = 3;
	    Color         selLineColor = Color.BLACK;
	    Color         selectedBackColor = Color.BLACK; 
	    
	    // Параметры, задающие расположение надписей к шкале из блоков-ответов
    	LabelPos      labelPos = LabelPos.ABOVE;  // Определяет положение надписей к блокам-ответам (над или сбоку)

    	/**
    	 * One flag per answer, at the same index as graphicsControl and answerControl. init reads
    	 * it to choose each mark's colour, so a re-init keeps the current selection visible.
    	 */
    	boolean[]     selectedItems;
		String        selectedName;      // Для передачи выбранного варианта

		// Текст вопроса
		String          question;       // Текст вопроса
		/**
		 * Holds the text given to setQuestion. init shows question instead, which only
		 * setQuestionEval sets.
		 */
		String          origQuestion = "";    // Текст вопроса, не обработанный функцией выражения
		Font            questFont = new Font("Roboto-Regular", Font.PLAIN, 24);  // Шрифт вопроса
		Color questForeColor = Color.BLACK;  // Цвет шрифта вопроса
        int             questOffsetY = 20;     // Сдвиг текста вопроса по вертикали от рамки
	    QuestionAlign   questAlign = QuestionAlign.CENTER; // Тип выравнивания вопроса
	    /**
	     * With 0, init makes the question as wide as the end-label row, which is the full span of
	     * the marks.
	     */
	    double        questWidth = 0; // Ширина блока вопроса; если 0, берется ширина шкалы
	    
		boolean         questDrawBackColorNarrow = true; // Если true, рисует только вокруг букв
	    int             questBackColorMarginH = 5;
	    int             questBackColorMarginV = 5;
	    Color           questBackColor;

	    // ------------------------------------------------------------------------
	    
	    GraphicsControl[]   graphicsControl;
	    TextLeftRightControl        textControl;
	    TextControl[]       answerControl;
	    TextControl         quest1;
	    /**
	     * The mark hit by the last successful hitTest. It is reset to null at the start of each
	     * hitTest.
	     */
	    GraphicsControl     hitControl = null;

	// ------------------------------------------------------------------------
	
		public RatingControl(String name)
		{
			// The two child controls are created here, before any setter can run, because
			// setRatingLeft and setRatingRight write straight into textControl.
			super(ControlType.RATING, name);
			
	    	setXAlign(XAlign.LEFT);
	    	setYAlign(YAlign.TOP);

	    	textControl = new TextLeftRightControl("rating1");
	    	quest1 = new TextControl("quest1");	    	

			// Ставим этот флаг, чтобы по клику срабатывало событие
	    	setValidClick(true);
		}

		public void setType(Type selectionType)
		{
			ratingType = selectionType;
		}
		public void setGeometry(Geometry geometry)
		{
			this.geometry = geometry;
		}
		
		public void setRatingLeft(String leftText)
		{
			ratingLeft = leftText;
			textControl.setTextLeft(leftText);
		}

		public void setRatingRight(String rightText)
		{
			ratingRight = rightText;
			textControl.setTextRight(rightText);
		}

		public void setRatingFont(String name, int style, int size)
		{
			Font font  = new Font(name, style, size);
			ratingFont = font; 
		}

		public void setRatingFont(Font font)
		{
			ratingFont = font; 
		}

		public void setRatingForeColor(Color color)
		{
			ratingForeColor = color;
		}

		public void setRatingBackColor(Color color)
		{
			ratingBackColor = color;
		}
		
	    /**
	     * Splits on the literal '|'. For example, "Bad | Ok | Good" gives three answers: marks
	     * Sel1 to Sel3 and labels item1 to item3 with trimmed text. An empty string still gives
	     * one answer with empty text. Each call replaces all three arrays and clears the
	     * selection. The children take getFullName() as it is at the moment of this call.
	     */
	    public void setAnswers(String answers)
	    {
		    String[] answersAr = answers.split("\\|");
		    
		    graphicsControl = new GraphicsControl[answersAr.length];
		    answerControl = new TextControl[answersAr.length];
		    selectedItems = new boolean[answersAr.length];

		    for(int i = 0; i < answersAr.length; i++)
	    	{
				graphicsControl[i] = new GraphicsControl("Sel" + String.valueOf(i+1));
				graphicsControl[i].setParentName(getFullName());
					    		
		    	answerControl[i] = new TextControl("item" + String.valueOf(i+1));
				answerControl[i].setParentName(getFullName());
		    	answerControl[i].setText(answersAr[i].trim());
				selectedItems[i] = false;
	    	}
	    }

	    public void setAnswersFont(String name, int style, int size)
	    {
			Font font  = new Font(name, style, size);
	    	answersFont = font;
	    }

	    public void setAnswersFont(Font font)
	    {
	    	answersFont = font;
	    }

		public void setAnswersForeColor(Color color)
		{
			answersColor = color;
		}
		
		public void align(TextControl.HorizAlign align)
		{
			horizAlign = align;
		}

		public void setLeftRightOffsetY(double value)
		{
			leftRightOffsetY = value;
		}

		public void setDirection(Direction value)
		{
			direction = value;
		}

	    public void setAnswersOffsetX(double value)
	    {// Горизонтальное расстояние между блоками-ответами
	    	answersOffsetX = value;
	    }
	    
	    public void setAnswersOffsetXBefore(double value)
	    {// Расстояние между рамкой и блоками-ответами
	    	answersOffsetXBefore = value;
	    }	    
    	
	    public void setAnswersOffsetXAfter(double value)
	    {// Расстояние между блоками-ответами и текстом ответов
	    	answersOffsetXAfter = value;
	    }	    

	    public void setAnswersOffsetY(double value)
	    {// Вертикальное расстояние между блоками-ответами
	    	answersOffsetY = value;
	    }

	    public void setAnswersTextOffsetY(double value)
	    {// Сдвиг текста находящегося над блоком
	    	answersTextOffsetY = value;
	    }

	    public void setSelRadius(double value)
	    {// Радиус блока-ответа, если форма квадрат - половина размера стороны
	    	selRadius = value;
	    }
	    
	    public void setSelBackColor(Color color)
	    {
	    	selBackColor = color;
	    }

	    public void setSelLineWidth(int value)
	    {
	    	selLineWidth = value;
	    }

	    public void setSelLineColor(Color color)
	    {
	    	selLineColor = color;
	    }
	    
	    public void setSelectedBackColor(Color color)
	    {// Цвет блока в случае если он выбран
	    	selectedBackColor = color;
	    }
	    
	    public void setHorizAlign(TextControl.HorizAlign align)
	    {// Выравнивание текста в пределах рамки
	    	horizAlign = align;
	    }

		public void setAnswersLabelPos(LabelPos value)
		{// Определяет положение надписей к блокам-ответам (над или сбоку)
			labelPos = value;
		}

		public Type getType()
		{
			return ratingType;
		}

		/**
		 * The question and the end labels get the new path here, but answer children keep whatever
		 * parent path they had when setAnswers ran.
		 */
		public void setParentName(String parentName)
		{
			this.parentName = parentName;
			this.fullName = parentName + "." + this.name;
			
	    	quest1.setParentName(parentName + "." + this.name);
    		textControl.setParentName(parentName + "." + this.name);
		}

		/**
		 * Sets both the stored question and quest1's current text. A first-time init copies
		 * question into quest1 again.
		 */
		public void setQuestionEval(String eval) throws Exception
		{
			this.question = eval;
			quest1.setCurText(question);
		}

	    public String getOrigQuestion()
	    {
	    	return origQuestion;
	    }

		public void setQuestion(String value)
		{
			this.origQuestion = value;
		}

		public void setQuestionFont(Font value)
		{
			questFont = value;
		}

		/**
		 * The font is assigned before the check, so questFont already holds it when the exception
		 * is thrown.
		 */
		public void setQuestionFont(String name, int style, int size) throws Exception
		{
			questFont = new Font(name, style, size);
	    	if (!FontPreload.containsFont(questFont.getName()))
	    		throw new Exception("Can`t find font: " + questFont.getName());
		}
		
		public void setQuestionForeColor(Color value)
		{
			questForeColor = value;
		}

		public void setQuestionBackColor(Color value)
		{
			questBackColor = value;
		}

		public void setQuestionOffsetY(int value)
		{
			questOffsetY = value;
		}

	    public void setQuestionAlign(QuestionAlign value)
	    {
	    	questAlign = value;
	    }

		public void setQuestionDrawBackColorNarrow(boolean value)
		{
			questDrawBackColorNarrow = value;
		}

		public void setQuestionBackColorMarginHorizVert(int horiz, int vert)
		{
			questBackColorMarginH = horiz;
			questBackColorMarginV = vert;
		}

	    public void setQuestionWidth(double width)
	    {
	    	questWidth = width;
	    }

		// Инициализация содержимого элемента управления
		public void init(boolean reInit) throws Exception
		{
			// On re-init the position is worked out again from xOrig and yOrig, and the first-time
			// style setup of the children below is skipped.
			if (reInit)
			{
				x = cX(xOrig);
				y = cY(yOrig);
			}
		    
	        double xPos = this.getX();
	        double yPos = this.getY();

			if (!reInit)
			{
				quest1.setText(question);
				quest1.setYAlign(yAlign);
				quest1.setFont(questFont);
				quest1.setForeColor(questForeColor);
				quest1.setBackColor(questBackColor);
			    quest1.setHorizAlign(horizAlign);
			    quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
				quest1.setValidClick(false);
				quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
				quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
				quest1.init(false);
			}

			// The height is set to 0 before measuring, so the question's own text sets the
			// measured height. yPos then moves below the question by that height plus
			// questOffsetY.
			quest1.setY(yPos);
			quest1.setHeight(0);

			RectangleD measurement = quest1.getMeasurement();
			yPos += measurement.height;
			yPos += questOffsetY;
			

			if (!reInit)
			{
				textControl.setTextLeft(ratingLeft);
				textControl.setTextRight(ratingRight);
			
		    	textControl.setXAlign(XAlign.LEFT);
		    	textControl.setYAlign(YAlign.TOP);
				
				textControl.setFont(ratingFont);
				textControl.setForeColor(ratingForeColor);
			    textControl.setHorizAlign(TextControl.HorizAlign.LEFT);
			    textControl.setVertAlign(TextControl.VertAlign.TOP);
				textControl.setValidClick(false);
				textControl.init(false);
			
			}

    		textControl.setX(x);
    		textControl.setY(yPos);

    		// In each branch the width of the row is (n-1)*answersOffsetX + 2*selRadius. For 5
    		// answers, offset 20 and radius 15 that is 4*20+30 = 110. For SQUARE, xPos is the left
    		// edge of the first box; for CIRCLE it is the centre of the first circle, which is why
    		// the row is then moved left by selRadius. With CENTER and CIRCLE, xPos = x-40 and the
    		// row starts at x-55.
    		if (labelPos != LabelPos.ASIDE) {
			    switch (xAlign)
			    {
			        case LEFT:
			        	// Each branch sets answersOffsetXBefore to 0 and keeps it there, so a
			        	// value from setAnswersOffsetXBefore only takes effect with ASIDE labels
			        	// or an xAlign outside these three cases.
			        	answersOffsetXBefore = 0;
			            if (geometry == Geometry.SQUARE)
			            {
				        	xPos = x - selRadius;
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos);
			            }
			            else
			            {
				            xPos = x;
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos - selRadius);
			            }
			        	break;
			        case CENTER:
			        	answersOffsetXBefore = 0;
			            if (geometry == Geometry.SQUARE)
			            {
			            	xPos = x - (2 * selRadius + (graphicsControl.length - 1) * answersOffsetX) / 2;
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos);
			            }
				        else
				        {
				        	xPos = x - (graphicsControl.length - 1) * answersOffsetX / 2;
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos - selRadius);
					    }
			        	break;
			        case RIGHT:
				        answersOffsetXBefore = 0;
				        if (geometry == Geometry.SQUARE)
					    {
				        	xPos = x - (2 * selRadius + (graphicsControl.length - 1) * answersOffsetX);
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos);
				    	}
					    else
					    {
				            xPos = x - (graphicsControl.length - 1) * answersOffsetX;
				    		textControl.setWidth((graphicsControl.length - 1) * answersOffsetX + 2 * selRadius);
			        		textControl.setX(xPos - selRadius);
					    }
			        	break;
			        default:
			        	break;
			    }
    		}

			if (questWidth == 0)
			    quest1.setWidth(textControl.getWidth());
			else
			    quest1.setWidth(questWidth);

			// The end-label row takes vertical space only when at least one of its two texts is
			// non-empty. leftRightOffsetY is added in both cases.
			if ((ratingLeft != null && ratingLeft.length() > 0) || (ratingRight != null && ratingRight.length() > 0))
			{
				measurement = textControl.getMeasurement();
	    		yPos += measurement.height;
			}

			yPos += leftRightOffsetY;

		    // The question is lined up with the left edge, the centre or the right edge of the
		    // end-label row, so it follows the marks as xAlign moves them.
		    switch (questAlign)
		    {
		    	case LEFT:
			    	quest1.setX(textControl.getLeft());
			    	quest1.setXAlign(XAlign.LEFT);
			    	quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
		    		break;
		    	case CENTER:
			    	quest1.setX(textControl.getCenterX());
			    	quest1.setXAlign(XAlign.CENTER);
			    	quest1.setHorizAlign(TextControl.HorizAlign.CENTER);
		    		break;
		    	case RIGHT:
			    	quest1.setX(textControl.getRight());
			    	quest1.setXAlign(XAlign.RIGHT);
			    	quest1.setHorizAlign(TextControl.HorizAlign.RIGHT);
		    		break;
		    	default:
		    		break;
		    }

		    for(int i = 0; i < graphicsControl.length; i++)
	    	{
				// drawRectangle takes the top-left corner, while drawCircle takes the centre. That
				// is why the circle is drawn selRadius lower, so both shapes have the same top at
				// yPos.
				if (geometry == Geometry.SQUARE)
					graphicsControl[i].drawRectangle(xPos + answersOffsetXBefore, yPos, 2*selRadius, 2*selRadius,
							selBackColor, selLineWidth, selLineColor);
				else
					graphicsControl[i].drawCircle(xPos + answersOffsetXBefore, yPos + selRadius, selRadius,
							selBackColor, selLineWidth, selLineColor);
				
				graphicsControl[i].setValidClick(true);


				if (selectedItems[i])
					graphicsControl[i].setBackColor(selectedBackColor);
				else
					graphicsControl[i].setBackColor(selBackColor);

				graphicsControl[i].init(false);							

				// ASIDE labels start answersOffsetXAfter past the right side of the mark. ABOVE
				// labels are centred over the mark and raised by selRadius plus answersTextOffsetY
				// above yPos.
				if (labelPos == LabelPos.ASIDE)
				{
				    answerControl[i].setX(xPos + 2*selRadius + answersOffsetXAfter);

					if (geometry == Geometry.SQUARE)
						answerControl[i].setY(yPos + selRadius);
					else
						answerControl[i].setY(yPos);

					answerControl[i].setXAlign(XAlign.LEFT);
			    	answerControl[i].setHorizAlign(TextControl.HorizAlign.LEFT);
				}
				else
				{
					if (geometry == Geometry.SQUARE)
					{
					    answerControl[i].setX(xPos + selRadius);
						answerControl[i].setY(yPos - selRadius - answersTextOffsetY);
					}
					else
					{
					    answerControl[i].setX(xPos);
						answerControl[i].setY(yPos - selRadius - answersTextOffsetY);
					}
					answerControl[i].setXAlign(XAlign.CENTER);
			    	answerControl[i].setHorizAlign(TextControl.HorizAlign.CENTER);
				}

				// Fonts, colours and the rest of the label style are set only on the first init.
				// Later calls change only the positions and the width.
				if (!reInit)
				{
			    	answerControl[i].setYAlign(YAlign.CENTER);
			    	answerControl[i].setXAlign(XAlign.CENTER);
			    	answerControl[i].setYAlign(YAlign.CENTER);
					answerControl[i].setFont(answersFont);
					answerControl[i].setForeColor(answersColor);
				    answerControl[i].setVertAlign(TextControl.VertAlign.CENTER);
					answerControl[i].setValidClick(false);
				}

				answerControl[i].setWidth(getWidth());
				answerControl[i].init(reInit);

				// Only one axis moves per answer: VERTICAL adds answersOffsetY to y, and
				// HORIZONTAL adds answersOffsetX to x.
				if (direction == Direction.VERTICAL)
				    yPos += answersOffsetY;
				else
				    xPos += answersOffsetX;
	    	}
		}

		public TextLeftRightControl getTextControl()
		{
			return textControl;
		}
		
		public TextControl getAnswerControl(int i)
		{
			return answerControl[i];
		}

	    // Getters
	    public ArrayList<String> getOrigText()
	    {// Возвращает исходный текст с формулами
	    	ArrayList<String> text = new ArrayList<String>();
		    text.add(textControl.getOrigTextLeft());
		    text.add(textControl.getOrigTextRight());
			for (int i = 0; i < answerControl.length; i++)
		    {
				text.add(answerControl[i].getOrigText());
		    }
	    	return text;
	    }
	    
		public ArrayList<String> getText()
		{// Возвращает текст, в котором формулы уже преобразованы в последовательность символов
	    	ArrayList<String> text = new ArrayList<String>();
		    text.add(textControl.getTextLeft());
		    text.add(textControl.getTextRight());
			for (int i = 0; i < answerControl.length; i++)
		    {
				text.add(answerControl[i].getText());
		    }
	    	return text;
		}
		
		/**
		 * Gives the name of the last hit mark, for example "Sel3". It needs a preceding hitTest
		 * that returned true, because a miss leaves hitControl null.
		 */
		public String getSelectedName()
		{
			return hitControl.getName(); 
		}

		public boolean checkSelection(Events events)
		{// Возвращает true, если выбран ответ. false, если попали мимо
			return hitTest(events.getFirstMouseClicked());
		}

        /**
         * Uses the bounding rectangle of each mark, edges included, and the first match in index
         * order wins. So a click in the corner of a circle's box still counts as a hit.
         */
        public boolean hitTest(Events.MouseRec mouseRec)
        {
           	if (mouseRec == null) return false;
           	double x = mouseRec.xPos;
           	double y = mouseRec.yPos;
           	
           	// hitControl is cleared before the search, so a miss returns false even though the
           	// earlier selection flags and colours stay as they were.
           	hitControl = null;
   			boolean is = false;
           	int selection = -1;

    		for(int i = 0; i < graphicsControl.length; i++)
        	{
           		RectangleD r = graphicsControl[i].getRect();
           		
           		if (x >= r.x && x <= r.x + r.width &&
           			y >= r.y && y <= r.y + r.height)
           		{
           			selection = i;
           			break;
           		}
        	}

    		if (selection > -1)
    		{
        		// Every flag is cleared and only the hit one is set, whatever ratingType is, so
        		// after any hit exactly one mark is selected and recoloured.
        		for(int i = 0; i < graphicsControl.length; i++)
        		{
        			selectedItems[i] = false;
        			if (i == selection)
        			{
        				hitControl = graphicsControl[i];
        				selectedItems[i] = true;
        			}

    				if (selectedItems[i])
    					graphicsControl[i].setBackColor(selectedBackColor);
    				else
    					graphicsControl[i].setBackColor(selBackColor);
        		}
    		}
            
            if (hitControl != null) is = true; 
            
            return is;
        }		
	    
		/**
		 * Passes once at least one answer is selected. With no answers, or with none selected, it
		 * returns false.
		 */
		public boolean validateResult()
		{
		    for(int i = 0; i < answerControl.length; i++)
		    {
		    	if (selectedItems[i]) return true;
		    }
		    return false;
		}

		/**
		 * Lists the selected positions counted from 1 and joined by commas. For example, flags at
		 * indexes 0 and 2 give "1,3", and no selection gives an empty string.
		 */
		public String selectedItemsList()
	    {
		    String selItemsList = "";
			for(int i = 0; i < selectedItems.length; i++)
			{
				if (selectedItems[i])
				{
					if (!(selItemsList.length() == 0)) selItemsList += ",";
					selItemsList += String.valueOf(i + 1);
				}
			}
			return selItemsList;
	    }

	    /**
	     * Passes the update on to the end-label row, then to each mark together with its label,
	     * and last to the question.
	     */
	    public void getGraphicUpdatedControl() throws Exception
	    {
			textControl.getGraphicUpdatedControl();
			for(int i = 0; i < graphicsControl.length; i++)
			{
				graphicsControl[i].getGraphicUpdatedControl();
				answerControl[i].getGraphicUpdatedControl();
			}
			quest1.getGraphicUpdatedControl();
	    }

	    // Closes all resources associated with this control
	    public void cleanup()
	    {
	    	textControl.cleanup();
	    	for(int i = 0; i < graphicsControl.length; i++)
	    	{
	    		answerControl[i].cleanup();	    		
	    	}
    	}

}
