/*
 * Builds a templating card recognizer for MyKad scans and copies the recognized values into an
 * XCardResult. configureRecognition picks one of three setups from the config and the caller's
 * flags, then adds OCR parser groups and image processors to processorGroups. Those groups are
 * wrapped in a TemplatingClass whose classifier checks the back-side parser, and the
 * DetectorRecognizer is built around that class. After a scan, fillCardData reads the same parser
 * fields, so it relies on configureRecognition having created every parser it touches. The static
 * fill methods map BlinkID and VIZ results without using the template.
 */
package app.lorvilor;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.entities.detectors.quad.document.DocumentDetector;
import com.microblink.entities.detectors.quad.document.DocumentSpecification;
import com.microblink.entities.detectors.quad.document.DocumentSpecificationPreset;
import com.microblink.entities.ocrengine.legacy.BlinkOCREngineOptions;
import com.microblink.entities.parsers.Parser;
import com.microblink.entities.parsers.raw.RawParser;
import com.microblink.entities.parsers.regex.RegexParser;
import com.microblink.entities.processors.imageReturn.ImageReturnProcessor;
import com.microblink.entities.processors.parserGroup.ParserGroupProcessor;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.viz.VizResult;
import com.microblink.entities.recognizers.detector.DetectorRecognizer;
import com.microblink.entities.recognizers.templating.ProcessorGroup;
import com.microblink.entities.recognizers.templating.TemplatingClass;
import com.microblink.entities.recognizers.templating.dewarpPolicies.DPIBasedDewarpPolicy;
import com.microblink.entities.recognizers.templating.dewarpPolicies.FixedDewarpPolicy;
import com.microblink.geometry.Rectangle;
import com.microblink.results.ocr.OcrFont;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import java.util.ArrayList;

import image.BitmapUtils;

public class MyKadTemplate extends BaseCardMapper {


    /**
     * Supplies the scan switches, the stable-frame count and the high-res flag. It is read while
     * building the template and again in fillCardData, so its switches must match between the two.
     */
    private MyKadConfig config;

    /**
     * Copies the BlinkID front fields. The document type is the enum name of the class-info type,
     * and religion and sex are stored untrimmed, as returned.
     */
    public static void fillFromBlinkId(XCardResult card, BlinkIdRecognizer.Result r) {
        card.mDocumentType = r.getClassInfo().getType().name().trim();
        card.mDocumentNumber = r.getDocumentNumber().trim();
        card.setFrontName(r.getFullName().trim());
        card.mAddress = r.getAddress().trim();
        card.mReligion = r.getReligion();
        card.mGender = r.getSex();
    }

    /**
     * Back-side VIZ mapping: the optional additional number becomes the back document number and
     * the additional number becomes the old one, both trimmed.
     */
    public static void fillBackSide(XCardResult card, VizResult r) {
        card.mBackDocumentNumber = r.getDocumentOptionalAdditionalNumber().trim();
        card.mBackDocumentNumberOld = r.getDocumentAdditionalNumber().trim();
    }

    public static void fillFromViz(XCardResult card, VizResult r) {
        card.mDocumentType = "";
        card.mDocumentNumber = r.getDocumentNumber().trim();
        card.setFrontName(r.getFullName().trim());


        // Address text is split on newlines. All lines but the last two form the street address,
        // the second-last holds postcode and city, and the last holds the state. With lines A, B,
        // C, D, the address is A and B, C goes to splitPostCodeAndCity and D goes to toStateName.
        if (!r.getAddress().isEmpty()) {
            String[] addressParts = r.getAddress().trim().split("\n");
            StringBuilder sb = new StringBuilder();
            // The bound of length minus two drops the last two lines. With one or two lines the
            // loop does not run and the address becomes empty.
            for (int i = 0; i < addressParts.length - 2; i++) {
                sb.append(addressParts[i]).append("\n");
            }
            card.mAddress = sb.toString().replaceAll("", "").replaceAll("", "").trim();

            // Postcode, city and state are set only when there are at least three lines; otherwise
            // they keep their earlier values.
            if (addressParts.length > 2) {
                card.mState = BaseCardMapper.toStateName(addressParts[addressParts.length - 1]);
                String[] cityPostcode = BaseCardMapper.splitPostCodeAndCity(addressParts[addressParts.length - 2]);

                if (cityPostcode != null) {
                    // Element 0 is the postcode and element 1 the city; a null element becomes
                    // "-".
                    card.mCity = cityPostcode[1] == null ? "-" : cityPostcode[1];
                    card.mPostCode = cityPostcode[0] == null ? "-" : cityPostcode[0];
                }

            }

        }
        card.mReligion = r.getReligion();
        card.mGender = BitmapUtils.parseGender(r.getSex());

        //生日 出生地
        String[] docrNumdet = card.mDocumentNumber.split("-");
        if(docrNumdet.length>1){
            card.mDateOfBirth = BitmapUtils.convertPastDate(docrNumdet[0].replaceAll(" ",""),"","yyyy-MM-dd");
            card.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(docrNumdet[1]);
        }



    }

    /**
     * Null until configureRecognition reaches setupDetector, which is its last step.
     */
    private DetectorRecognizer detectorRecognizer;

    /**
     * Set by setupDocumentNumberParser or setupHologramParser. One of the two runs in each branch
     * of configureRecognition, and fillCardData reads this parser for both sides.
     */
    private RegexParser documentNumberParser;
    /**
     * Reassigned by whichever back-side setup runs. buildTemplate hands the current instance to
     * TemplateValidator, so it must be set before buildTemplate.
     */
    private RegexParser backSideParser;
    private RegexParser nameParser;
    private RawParser addressParser;

    private RegexParser citizenshipParser;
    private RegexParser religionParser;
    private RegexParser genderParser;

    private RegexParser chipNumberParser;
    private RegexParser oldIcNumberParser;

    /**
     * Classification group paired with backSideParser. It is kept out of processorGroups so that
     * buildTemplate can register it on its own.
     */
    private ProcessorGroup backSideGroup;
    private TemplatingClass templatingClass;
    private ImageReturnProcessor fullFrameProcessor;
    private ImageReturnProcessor portraitProcessor;

    /**
     * Non-classification groups collected by the setup methods. Entries are appended and never
     * removed, so a second configureRecognition call adds to the groups from the first.
     */
    private ArrayList<ProcessorGroup> processorGroups;

    /**
     * Only stores the config and an empty group list; no parser or recognizer exists until
     * configureRecognition runs.
     */
    public MyKadTemplate(MyKadConfig config) {
        this.config = config;
        processorGroups = new ArrayList<>();
    }

    // 以背面号码解析结果是否有效来判断模板类别
    private final static class TemplateValidator implements com.microblink.entities.recognizers.templating.TemplatingClassifier {

        /**
         * The class this validator was built for and its live parser. Both stay null in an
         * instance restored from a Parcel.
         */
        private TemplatingClass templatingClass;
        private RegexParser parser;

        /**
         * Parser lookup restored from a Parcel; only the Parcel constructor sets it.
         */
        private com.microblink.entities.recognizers.templating.ParserParcelization storedTemplate;

        TemplateValidator(TemplatingClass templatingClass, RegexParser parser) {
            this.templatingClass = templatingClass;
            this.parser = parser;
        }

        @Override
        public boolean classify(TemplatingClass targetTemplate) {
            // Same class as at construction: the template matches when the back-side parser
            // reached the Valid state.
            if (templatingClass == targetTemplate) {
                return parser.getResult().getResultState() == Parser.Result.State.Valid;
            }

            // Restored path: the parser stored for the target class is looked up and tested the
            // same way. The cast expects that stored parser to be a RegexParser.
            final RegexParser storedParser = (RegexParser) storedTemplate.getParser(targetTemplate);
            return storedParser.getResult().getResultState() == Parser.Result.State.Valid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the parser together with its class, so that the Parcel constructor can
            // rebuild the lookup that classify uses.
            com.microblink.entities.recognizers.templating.ParserParcelization temp =
                    new com.microblink.entities.recognizers.templating.ParserParcelization(parser, templatingClass);
            temp.writeToParcel(dest, flags);
        }

        public static final Parcelable.Creator<TemplateValidator> CREATOR = new Parcelable.Creator<TemplateValidator>() {
            @Override
            public TemplateValidator createFromParcel(Parcel in) {
                return new TemplateValidator(in);
            }

            @Override
            public TemplateValidator[] newArray(int size) {
                return new TemplateValidator[size];
            }
        };

        /**
         * Rebuilds only the stored lookup. The fields set by the other constructor remain null, so
         * classify takes its second path.
         */
        TemplateValidator(Parcel in) {
            this.storedTemplate = com.microblink.entities.recognizers.templating.ParserParcelization.CREATOR.createFromParcel(in);
        }
    }

    private void setupDetector(boolean stableFrame) {
        DocumentSpecification spec = DocumentSpecification.fromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
        DocumentDetector driverLicenseDetector = new DocumentDetector(spec);
        // With stableFrame, the config's count of stable detections is required; otherwise a
        // single detection suffices. configureRecognition passes its checkHologram flag here.
        driverLicenseDetector.setNumStableDetectionsThreshold(stableFrame ? config.getStableFrame() : 1);
        detectorRecognizer = new DetectorRecognizer(driverLicenseDetector);
        // Reads templatingClass, so buildTemplate must run before this method.
        detectorRecognizer.setTemplatingClasses(templatingClass);
        detectorRecognizer.b(false);
    }

    private void setupDocumentNumberParser (boolean rotated, boolean isBack) {

        // The pattern depends on rotated first and only then on isBack. A rotated setup therefore
        // ignores isBack for the pattern, but not for the region.
        documentNumberParser = new RegexParser(rotated ? ""
                : isBack ? ""
                : "");
        documentNumberParser.setUseSieve(true);

        addDigitCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ANY}, 0);
        addExtraCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ANY}, 0, new char[] {});

        ParserGroupProcessor group = new ParserGroupProcessor(documentNumberParser);

        // Regions are fractions of the card given as x, y, width and height. The back side reads a
        // larger area lower on the card, and the front reads a thin strip near the top left.
        Rectangle roi = isBack ? new Rectangle(0.28F, 0.58F, 0.5F, 0.22F)
                : new Rectangle(0.022093022F, 0.22407408F, 0.36860466F, 0.07777777F);
        processorGroups.add(new ProcessorGroup(roi, new FixedDewarpPolicy(300), group));
    }

    /**
     * Uses the same region, font and dewarp as setupHologramBackSide. The only difference is that
     * the character helpers receive 45 instead of 0.
     */
    private void setupRotatedBackSide() {
        backSideParser = new RegexParser("");
        addDigitCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ARIAL_BLACK}, 45);
        addExtraCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ARIAL_BLACK}, 45, new char[] {});
        ParserGroupProcessor group = new ParserGroupProcessor(backSideParser);
        backSideGroup = new ProcessorGroup(new Rectangle(0.022093022F, 0.22407408F, 0.36860466F, 0.07777777F),
                new FixedDewarpPolicy(100), group);
    }

    private void setupHologramBackSide() {
        backSideParser = new RegexParser("");
        addDigitCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ARIAL_BLACK}, 0);
        addExtraCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ARIAL_BLACK}, 0, new char[] {});
        ParserGroupProcessor group = new ParserGroupProcessor(backSideParser);
        backSideGroup = new ProcessorGroup(new Rectangle(0.022093022F, 0.22407408F, 0.36860466F, 0.07777777F),
                new FixedDewarpPolicy(100), group);
    }

    /**
     * Uses the same two regions as setupDocumentNumberParser, chosen by the same flag, so the
     * classifying parser reads the area where the document number is read.
     */
    private void setupBackSide(boolean isBackSideNewICRequired) {
        backSideParser = new RegexParser("");
        addDigitCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ANY}, 0);
        addExtraCharacters((BlinkOCREngineOptions) backSideParser.getOcrEngineOptions(), new OcrFont[]{OcrFont.OCR_FONT_ANY}, 0, new char[] {});
        ParserGroupProcessor group = new ParserGroupProcessor(backSideParser);
        Rectangle roi = isBackSideNewICRequired ? new Rectangle(0.28F, 0.58F, 0.5F, 0.22F)
                : new Rectangle(0.022093022F, 0.22407408F, 0.36860466F, 0.07777777F);
        backSideGroup = new ProcessorGroup(roi, new FixedDewarpPolicy(300), group);
    }

    private void setupNameGroup() {
        nameParser = new RegexParser("");
        nameParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) nameParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 40);
        addExtraCharacters((BlinkOCREngineOptions) nameParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 45, new char[] {});

        // group
        ParserGroupProcessor group = new ParserGroupProcessor(nameParser);
        // A band on the left side of the card starting at about 65 percent of its height.
        processorGroups.add(new ProcessorGroup(new Rectangle(0.011627907F, 0.6481481F, 0.59302324F, 0.11296296F),
                new FixedDewarpPolicy(130), group));
    }

    /**
     * RawParser keeps whatever text is read, with letters, digits and extra characters allowed, so
     * the address is not shape-checked the way the regex fields are.
     */
    private void setupAddressGroup() {
        addressParser = new RawParser();
        addressParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) addressParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ANY
        }, 0);
        addDigitCharacters((BlinkOCREngineOptions) addressParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ANY
        }, 0);
        addExtraCharacters((BlinkOCREngineOptions) addressParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ANY
        }, 0, new char[] {});

        // group
        ParserGroupProcessor group = new ParserGroupProcessor(addressParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.025581395F, 0.7333333F, 0.5406977F, 0.25185186F),
                new FixedDewarpPolicy(150), group));
    }

    private void setupCitizenshipGroup() {
        citizenshipParser = new RegexParser("WARGANEGARA");
        citizenshipParser.setUseSieve(true);
        citizenshipParser.b(false);
        addLetterCharacters((BlinkOCREngineOptions) citizenshipParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 0);

        // move citizenship parser in separate group
        ParserGroupProcessor group = new ParserGroupProcessor(citizenshipParser);
        // Citizenship, religion and gender each get their own group over this same lower-right
        // region, so each parser reads that area independently.
        processorGroups.add(new ProcessorGroup(new Rectangle(0.65F, 0.85F, 0.32F, 0.12F),
                new FixedDewarpPolicy(150), group));
    }

    private void setupReligionGroup() {
        religionParser = new RegexParser("ISLAM");
        religionParser.setUseSieve(true);
        religionParser.b(false);
        addLetterCharacters((BlinkOCREngineOptions) religionParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 0);
        ParserGroupProcessor group = new ParserGroupProcessor(religionParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.65F, 0.85F, 0.32F, 0.12F),
                new FixedDewarpPolicy(150), group));
    }

    private void setupGenderGroup() {
        // Either word satisfies the pattern, and fillCardData passes the text to parseGender.
        genderParser = new RegexParser("(LELAKI)|(PEREMPUAN)");
        genderParser.setUseSieve(true);
        genderParser.b(false);
        addLetterCharacters((BlinkOCREngineOptions) genderParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 0);
        ParserGroupProcessor group = new ParserGroupProcessor(genderParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.65F, 0.85F, 0.32F, 0.12F),
                new FixedDewarpPolicy(150), group));
    }
    private void setupChipNumberGroup() {
        chipNumberParser = new RegexParser("");
        chipNumberParser.setUseSieve(true);
        chipNumberParser.b(false);

        addExtraCharacters((BlinkOCREngineOptions) chipNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 0, new char[] {});

        addDigitCharacters((BlinkOCREngineOptions) chipNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK,
                OcrFont.OCR_FONT_ROTIS_SANS_SERIF,
                OcrFont.OCR_FONT_HELVETICA
        }, 0);

        ParserGroupProcessor group = new ParserGroupProcessor(chipNumberParser);

        // A small box at the lower right. It is added only for back-side scans in the full branch.
        processorGroups.add(new ProcessorGroup(new Rectangle(0.66997623F, 0.76635665F, 0.11223829F, 0.15239382F),
                new FixedDewarpPolicy(150), group));
    }

    private void setupOldIcNumberGroup() {
        oldIcNumberParser = new RegexParser("");
        oldIcNumberParser.setUseSieve(true);
        oldIcNumberParser.b(false);

        // 设置OCR引擎选项
        addDigitCharacters((BlinkOCREngineOptions) oldIcNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK
        }, 0);

        addLetterCharacters((BlinkOCREngineOptions) oldIcNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK
        }, 0);

        ParserGroupProcessor group = new ParserGroupProcessor(oldIcNumberParser);

        // A taller version of the shared lower-right region, read with digits and letters in a
        // single font.
        processorGroups.add(new ProcessorGroup(new Rectangle(0.65F, 0.85F, 0.32F, 0.25F),
                new FixedDewarpPolicy(150), group));
    }

    /**
     * The full frame is returned at 400 DPI when high-res is configured, else at 250, and the
     * portrait area on the right always at 250. Both are added in every branch.
     */
    private void setupImageProcessors() {
        fullFrameProcessor = new ImageReturnProcessor();
        ProcessorGroup ffpGroup = new ProcessorGroup(new Rectangle(0.0F, 0.0F, 1.0F, 1.0F),
                new DPIBasedDewarpPolicy(config.isHighRes()? 400: 250), fullFrameProcessor);
        this.processorGroups.add(ffpGroup);

        portraitProcessor = new ImageReturnProcessor();
        ProcessorGroup portraitGroup = new ProcessorGroup(new Rectangle(0.65F, 0.18F, 0.32F, 0.7F),
                new DPIBasedDewarpPolicy(250), portraitProcessor);
        this.processorGroups.add(portraitGroup);
    }

    private void buildTemplate() {
        // build the templating object
        templatingClass = new TemplatingClass();
        // The validator holds the backSideParser instance that exists at this moment, so a later
        // reassignment would not reach it.
        templatingClass.setTemplatingClassifier(new TemplateValidator(templatingClass, backSideParser));

        // Only the back-side group serves classification; every other group is registered as
        // non-classification.
        templatingClass.setClassificationProcessorGroups(backSideGroup);
        // The array is a snapshot of processorGroups taken now, so groups added afterwards are not
        // part of the template.
        templatingClass.setNonClassificationProcessorGroups(processorGroups.toArray(new ProcessorGroup[0]));
    }

    /**
     * Exactly one of three branches runs. The hologram branch runs when the config asks for it and
     * checkHologram is false. Otherwise the rotated font-size branch runs when the config asks for
     * it and checkFontSize is false. Otherwise the full setup runs. Each branch sets
     * documentNumberParser, backSideParser and backSideGroup before the common steps at the end.
     * Example: with hologram checking on in the config and checkHologram false, the hologram
     * branch runs and setupDetector(false) then needs one detection.
     */
    public void configureRecognition(boolean checkHologram, boolean checkFontSize, boolean backSideRequested) {
        if (config.isCheckHologram() && !checkHologram) {
            // Search hologram check
            setupHologramParser();
            setupHologramBackSide();
        } else if (config.isCheckFontSize() && !checkFontSize) {
            setupDocumentNumberParser(true, backSideRequested);
            setupRotatedBackSide();
        } else {
            setupDocumentNumberParser(false, backSideRequested);
            // Front-only groups are added only when backSideRequested is false, and the chip and
            // old IC groups only when it is true.
            if (config.isScanName() && !backSideRequested) {
                // search name
                setupNameGroup();
            }
            if (config.isScanAddress() && !backSideRequested) {
                setupAddressGroup();
            }
            if (config.isScanCitizen() && !backSideRequested) {
                // search citizenship
                setupCitizenshipGroup();
            }
            if (config.isScanReligion() && !backSideRequested) {
                // search religion
                setupReligionGroup();
            }
            if (config.isScanGender() && !backSideRequested) {
                // Search Gender
                setupGenderGroup();
            }
            if (config.isScanChipNumber() && backSideRequested) {
                setupChipNumberGroup();
            }
            if (config.isScanOldICNumber() && backSideRequested) {
                setupOldIcNumberGroup();
            }
            setupBackSide(backSideRequested);
        }

        // Order matters: the image processors must join processorGroups before buildTemplate
        // copies it, and the detector needs the finished templatingClass.
        setupImageProcessors();
        buildTemplate();
        setupDetector(checkHologram);
    }

    /**
     * Hologram variant of the document number parser: the front strip region, a single font and
     * dewarp 100. It fills documentNumberParser, so fillCardData works unchanged.
     */
    private void setupHologramParser() {

        documentNumberParser = new RegexParser("");
        documentNumberParser.setUseSieve(true);

        addDigitCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK
        }, 0);
        addExtraCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new OcrFont[]{
                OcrFont.OCR_FONT_ARIAL_BLACK
        }, 0, new char[] {});

        ParserGroupProcessor group = new ParserGroupProcessor(documentNumberParser);

        Rectangle roi = new Rectangle(0.022093022F, 0.22407408F, 0.36860466F,
                0.07777777F);
        processorGroups.add(new ProcessorGroup(roi, new FixedDewarpPolicy(100), group));
    }

    /**
     * This getter and the two that follow return null until configureRecognition has run.
     */
    public DetectorRecognizer getDetectorRecognizer() {
        return detectorRecognizer;
    }

    public ImageReturnProcessor getFullFrameProcessor() {
        return fullFrameProcessor;
    }

    public ImageReturnProcessor getPortraitProcessor() {
        return portraitProcessor;
    }

    /**
     * Reads parser results after a scan. On the back side it only fills values that still look
     * incomplete, so repeated calls keep the first adequate reading. On the front side it
     * overwrites the fields on every call.
     */
    public void fillCardData(XCardResult card, boolean isBack) {
        if (isBack) {
            String currentDocumentNumber = this.documentNumberParser.getResult().toString().trim();
            // Lengths ignore hyphens. The stored back number is replaced while it is shorter than
            // 14 and the new reading has at least 12. For example, an empty stored value and a
            // reading of 900101-14-5678 (12 digits) leads to a replacement, while a stored
            // 14-character value is kept.
            if ( card.mBackDocumentNumber.replaceAll("-", "").length() < 14 && currentDocumentNumber.replaceAll("-", "").length() >= 12) {
                card.mBackDocumentNumber = this.documentNumberParser.getResult().toString().trim();
            }
            // Filled only while the stored value is shorter than 2 characters. chipNumberParser
            // and oldIcNumberParser exist only when the full branch ran with backSideRequested, so
            // the config switches must match that setup.
            if (config.isScanChipNumber() && card.mChipNumber.length() < 2) {
                card.mChipNumber = chipNumberParser.getResult().toString().trim();
            }

            if (config.isScanOldICNumber() && card.mBackDocumentNumberOld.length() < 2) {
                card.mBackDocumentNumberOld = oldIcNumberParser.getResult().toString().trim();
            }
        } else {
            // Name, address, citizenship and religion are read only when enabled. Their parsers
            // are created only in the full branch without backSideRequested, so the switches must
            // agree with that setup.
            card.mDocumentType = "MyKad Document";
            card.mDocumentNumber = this.documentNumberParser.getResult().toString().trim();
            if (config.isScanName()) {
                card.setFrontName(nameParser.getResult().toString().trim());
            }

            if (config.isScanAddress()) {
                card.mAddress = addressParser.getResult().toString().trim();
            }


            if (config.isScanCitizen()) {
                card.mCitizenship = citizenshipParser.getResult().toString().trim();
            }

            if (config.isScanReligion()) {
                card.mReligion = religionParser.getResult().toString().trim();
            }
            // Uses the same birth date and place derivation as fillFromViz, so a number without a
            // hyphen leaves both fields unchanged.
            String[] docrNumdet = card.mDocumentNumber.split("-");
            if (docrNumdet.length > 1) {
                card.mDateOfBirth = BitmapUtils.convertPastDate(docrNumdet[0].replaceAll(" ",""),"","yyyy-MM-dd");
                card.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(docrNumdet[1]);
            }
            // The gender text is passed to parseGender without trimming.
            if (config.isScanGender()) {
                card.mGender = BitmapUtils.parseGender(genderParser.getResult().toString());
            }
        }
    }
}
